/*
 * Mutable per-entry record holding an archive entry's name, comment, sizes, checksum, time,
 * payload bytes and child and attribute vectors, all public and starting empty or zero.
 */
package BellaNo;

import java.util.Vector;

class ArchiveEntryState extends Message {

  public String name = "";
  public String comment = "";
  public int method = 0;
  public byte[] extra = EMPTY_BYTES;
  public long compressedSize = 0;
  public long size = 0;
  public long crc = 0;
  public long time = 0;
  public Vector children = new Vector();
  public Vector attributes = new Vector();
  public boolean encrypted = false;
  public int level = 0;
  public byte[] data = EMPTY_BYTES;
  public byte[] buffer = EMPTY_BYTES;
  /**
   * Delegates to the superclass clone, so fields are copied however Message copies them.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
