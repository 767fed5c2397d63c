/*
 * Struct header that passes 2 to TypedHeader; every field defaults to zero or null.
 */
package BellaNo;

class StructHeader extends TypedHeader {
    public int type = 0;
    public int flags = 0;
    public int index = 0;
    public String name = null;
    public String comment = null;


    public StructHeader() {
        super(2);
    }
}
