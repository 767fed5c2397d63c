package BellaNo;

public enum OperationStatus implements CodedEnum
{
	IN_PROGRESS(0),
	COMPLETE(1),
	NOT_AVAILABLE(2);
	
	private final int code;
	
	private OperationStatus(int code)
	{
		this.code = code;
	}
	
	@Override
	public int getCode()
	{
		return code;
	}
	
	/**
	 * An unknown code yields null rather than an exception.
	 */
	public static OperationStatus fromCode(int code)
	{
		switch(code)
		{
		case 0: return IN_PROGRESS;
		case 1: return COMPLETE;
		case 2: return NOT_AVAILABLE;
		}
		
		return null;
	}
}
