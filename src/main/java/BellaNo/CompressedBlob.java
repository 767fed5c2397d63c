package BellaNo;

/**
 * Compressed data frame
 *
 */
class CompressedBlob extends MessageFrame
{
	private byte[] data = null;

	/**
	 * Set frame data 
	 */
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	/**
	 * Get frame data
	 */
	public byte[] getData()
	{
		return this.data;
	}
	
	/**
	 * Compressed frame flag 
	 *  
	 * @return true if frame was compressed
	 */
	public boolean isCompressed()
	{
		// Bit 0 of the flags marks a compressed frame.
		return (getFlags() & 1) == 1;
	}
	
	/**
	 * Mark frame as compressed
	 */
	public void markCompressed()
	{
		setFlags(getFlags() | 1);
	}
	
	@Override
	public byte[] toBytes()
	{
		FrameBuffer fb = new FrameBuffer();
		fb.write(this.data);
		
		// Version and payload are set just before super.toBytes, so the serialized frame carries
		// these values.
		setVersion(6);
		setPayload(fb.toByteArray());
		
		return super.toBytes();
	}
	
	@Override
	public void fromBytes(byte[] bytes)
	{
		super.fromBytes(bytes);

		// After the header is parsed, data holds the bytes of the payload.
		data = new FrameBuffer(getPayload()).toByteArray();
	}
}
