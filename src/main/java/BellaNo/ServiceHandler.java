package BellaNo;

/**
 * Output callbacks; every method is abstract, so behaviour comes from the
 * implementing class.
 */
public interface ServiceHandler
{
	public abstract void writeNamedInt(String name, int value, String paramName);
	public abstract void writeNamedString(String name, String message);
	public abstract void writeIndexedInt(int index, String name,  int value );
	public abstract void writeIndexedString(int index,  String message);
	public abstract void writeInt(int value);
	public abstract void writeBlock(int type, long requests, int blocks, byte[] data, boolean flush);
	public abstract void writeCount(int i);
	public abstract void writeIndexed(int index, String message);
}
