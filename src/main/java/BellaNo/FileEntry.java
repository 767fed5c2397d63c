/*
 * Describes one file-system entry by name, owner, group, path, link target and an integer
 * permission mask, and turns that mask into Unix-style listing strings. Only five mask bits are
 * tested: the low two by the "other" checks and 0x0100, 0x0200 and 0x0400 by the owner checks.
 * File strings depend only on the owner bits, directory strings only on the "other" bits.
 */
package BellaNo;

public class FileEntry {
    private String name  = "";
    private String owner = "";
    private String group = "";
    protected String path  = "";
    private String linkTarget = "";
    private FtpServer parent = null;

    // permission bit mask, default: all bits set
    protected int mode = 0xffff;
    

    public FileEntry(){
        super();
    }


    /**
     * Leaves parent null; copy assigns both link target and parent afterwards.
     */
    public FileEntry(String name, String owner, String group, String path, int mode){
        this.name  = name;
        this.owner = owner;
        this.group = group;
        this.path  = path;
        this.mode  = mode;
        this.linkTarget = "";
    }

    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getGroup() {
        return this.group;
    }

    public String getPath() {
        // An empty stored path reads as the root, so path "" gives "/".
        return Codec.isEmpty(path) ? "/" : path;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public String getBaseName() {
        return name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    /**
     * The parent reference is shared, not duplicated, so the original and the copy point at the
     * same server object.
     */
    public FileEntry copy(){
        FileEntry copy = new FileEntry(name, owner, group, path, mode);
        copy.linkTarget = this.linkTarget;
        copy.parent = this.parent;
        return copy;
    }

    public boolean isOtherExecute(){
        return (mode & 0x01) == 0x01;
    }

    public boolean isOtherWrite(){
        return (mode & 0x02) == 0x02;
    }

    public boolean isOwnerRead(){
        return (mode & 0x0100) == 0x0100;
    }

    public boolean isOwnerWrite(){
        return (mode & 0x0200) == 0x0200;
    }

    public boolean isOwnerExecute(){
        return (mode & 0x0400) == 0x0400;
    }

    /**
     * Any one owner bit selects the writable form: mode 0x0100 gives "-rw-r--r--", mode 0 gives
     * "-r--r--r--".
     */
    public String getFilePermissions(){
        // based only on owner permission !?
        if ((false == isOwnerRead()) &&
            (false == isOwnerExecute()) &&
            (false == isOwnerWrite())){
                return "-r--r--r--"; 
        } else {
            return "-rw-r--r--";
        }
    }

    /**
     * The default mask 0xffff has bit 0x02 set and gives "drwxr-xr-x"; mode 0x0100 has neither low
     * bit and gives "dr-xr-xr-x".
     */
    public String getDirectoryPermissions(){
        // based only on "other" permission !?
        if ((false == isOtherExecute()) &&
            (false == isOtherWrite())){
            return "dr-xr-xr-x"; 
        } else {
            return "drwxr-xr-x";
        }
    }

    public void setParent(FtpServer parent){
        this.parent = parent;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException{
        // Returns copy() instead of calling super.clone(), so no CloneNotSupportedException is
        // raised here.
        return copy();
    }
}
