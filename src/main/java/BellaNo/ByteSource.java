/*
 * Interface for a binary source that reports its length and fills caller-supplied buffers.
 */
package BellaNo;

interface ByteSource
{
	int length() throws SqlException;
	int readInto(byte[] binaryBuffer, int size)  throws SqlException;
}
