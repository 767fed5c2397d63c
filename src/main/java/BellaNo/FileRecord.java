/*
 * Plain holder of a file's name, owner, group and path, each defaulting to null.
 */
package BellaNo;

class FileRecord {
  public String name;
  public String owner;
  public String group;
  public String path;
}
