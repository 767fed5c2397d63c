/*
 * Turns a byte array into "0x" followed by its hex encoding and passes null through as null. Any
 * other type is rejected with a ColumnException, and encoding errors are rethrown as
 * ColumnException carrying their message.
 */
package BellaNo;

/**
 * BinaryValue cast.
 */
class BinaryValueCast implements ValueCaster {
	
	@Override
	public Object cast(Object value, WriteOptions column) throws Exception {
		if(value == null) {
			return null;
		}
		
		if(value instanceof byte[]) {
			
			try {
				
                return "0x" + ValueParser.HEX.encode(value);
				
			} catch(Exception e) {
				throw new ColumnException("NumberValueCast", e.getMessage());
			}
			
		} else {
			throw new ColumnException("NumberValueCast", "Could not cast the value to string with \"" + value.getClass().getName() + "\".");
		}
		
	}
	
}
// end class BinaryValueCast
