package BellaNo;

/**
 * An FTP user: the FileEntry fields under the names the FTP server uses (name = user name,
 * owner = password, group = local root directory, path = remote root directory, link target =
 * current remote directory, mode = permissions).
 */
public class FtpUser extends FileEntry {

    public FtpUser(String user, String password, String rootDir, String remoteRootDir, int permissions) {
        super(user, password, rootDir, remoteRootDir, permissions);
    }

    public String getUserName() {
        return getName();
    }

    public String getPassword() {
        return getOwner();
    }

    public String getRootDir() {
        return getGroup();
    }

    public void setRootDir(String rootDir) {
        setGroup(rootDir);
    }

    /** The remote root as set, empty when unset (getPath reports an empty path as "/"). */
    public String getRemoteRootDir() {
        return path;
    }

    public void setRemoteRootDir(String remoteRootDir) {
        setPath(remoteRootDir);
    }

    public String getRemoteDir() {
        return getLinkTarget();
    }

    public void setRemoteDir(String remoteDir) {
        setLinkTarget(remoteDir);
    }

    public void setServer(FtpServer server) {
        setParent(server);
    }

    @Override
    public FtpUser copy() {
        FtpUser copy = new FtpUser(getName(), getOwner(), getGroup(), path, mode);
        copy.setLinkTarget(getLinkTarget());
        return copy;
    }
}
