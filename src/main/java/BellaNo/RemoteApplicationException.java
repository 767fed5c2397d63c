/*
 * Carries a remote application error as an exception that can also be read from and written to a
 * protocol as a struct with an optional string message (field 1) and an int error type (field 2).
 * read() replaces both values with what it decodes, and write() emits the message, then the type,
 * then the stop marker.
 */
package BellaNo;

public class RemoteApplicationException
  extends QueryException
  implements ThriftSerializable
{
  private static final TStruct STRUCT_DESC = new TStruct("TApplicationException");
  private static final TField MESSAGE_FIELD = new TField("message", (byte)11, (short)1);
  private static final TField TYPE_FIELD = new TField("type", (byte)8, (short)2);
  protected int errorType = 0;
  private String message = null;

  public RemoteApplicationException() {}

  public RemoteApplicationException(int errorType, String message)
  {
	  super(message);
	  this.errorType = errorType;
  }

  @Override
  public String getMessage() {
	  // A message decoded by read() wins; otherwise the one passed to the constructor is used, so
	  // write() serializes whichever is present.
	  if (message == null) {
		  return super.getMessage();
	  }
	  return message;
  }

  @Override
  public void read(TProtocol iprot)
  throws QueryException {
	  iprot.readStructBegin();
	  String mMessage = null;
	  int mType = 0;
	  while (true) {
		  TField field = iprot.readFieldBegin();
		  // Type 0 is the stop marker that write() emits through writeFieldStop, so it ends the
		  // loop; unknown ids and fields with an unexpected type are skipped.
		  if (field.type == 0) {
			  break;
		  }
		  switch (field.id) {
		  case 1:
			  if (field.type == 11) {
				  mMessage = iprot.readString();
			  } else {
				  ProtocolUtil.skip(iprot, field.type);
			  }
			  break;
		  case 2:
			  if (field.type == 8) {
				  mType = iprot.readI32();
			  } else {
				  ProtocolUtil.skip(iprot, field.type);
			  }
			  break;
		  default:
			  ProtocolUtil.skip(iprot, field.type);
		  }
		  
		  iprot.readFieldEnd();
	  }
	  
	  iprot.readStructEnd();
	  // Fields absent from the input leave type 0 and a null message, and both still overwrite the
	  // current values.
	  this.errorType = mType;
	  this.message = mMessage; 
  }
  
  @Override
  public void write(TProtocol oprot) throws QueryException { oprot.writeStructBegin(STRUCT_DESC);
  if (getMessage() != null) {
    oprot.writeFieldBegin(MESSAGE_FIELD);
    oprot.writeString(getMessage());
    oprot.writeFieldEnd();
  }
  oprot.writeFieldBegin(TYPE_FIELD);
  oprot.writeI32(this.errorType);
  oprot.writeFieldEnd();
  oprot.writeFieldStop();
  oprot.writeStructEnd();
}
}
