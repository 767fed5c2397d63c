/*
 * Callback contract for archive status codes, per-entry listings and per-entry payload data.
 */
package BellaNo;

public interface ArchiveListener {
  public void onStatus(int code, String archive);

  public void onEntry(String command, String name, String method, String date);

  public void onData(String name, String comment, String encrypted, byte[] data);
}
