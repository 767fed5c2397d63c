/*
 * Holds the reply to a statement execution as a Thrift struct with a required status and two
 * optional nested structs, operationHandle and directResults; a field counts as present exactly
 * when it is non-null. read and write pick a scheme from the protocol: the standard scheme writes
 * tagged fields and reads them in any order, skipping ids it does not know, while the tuple scheme
 * writes status, then a two-bit presence set, then the present optionals in a fixed order.
 * Equality, hashing and ordering all visit the fields in the same order, status, operationHandle,
 * directResults, checking presence before values.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ExecuteStatementResponse implements ThriftStruct, Serializable, Cloneable, Comparable {
	/**
	 * Struct name that the standard scheme passes to writeStructBegin.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("TExecuteStatementResp");
	/**
	 * The ids in these three descriptors (1, 2 and 1281) must match the Fields enum and the cases
	 * in StandardScheme.read, or written fields will be skipped on reading.
	 */
	private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12, (short)1);
	private static final TField OPERATION_HANDLE_FIELD_DESC = new TField("operationHandle", (byte) 12, (short)2);
	private static final TField DIRECT_RESULTS_FIELD_DESC = new TField("directResults", (byte) 12, (short)1281);
	/**
	 * Each factory creates a new scheme object on every getScheme call; getScheme below chooses
	 * which factory to use.
	 */
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StandardSchemeFactory();
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TupleSchemeFactory();
	/**
	 * validate rejects a null status, so a struct with no status can be neither written by the
	 * standard scheme nor returned by its read.
	 */
	public StatusStruct status;
	public TOperationHandle operationHandle;
	public TDirectResults directResults;
	private static final Fields[] optionals = new Fields[] { Fields.OPERATION_HANDLE, Fields.DIRECT_RESULTS };
	/**
	 * Filled once in the static block and wrapped as unmodifiable, so callers cannot change it.
	 */
	public static final Map<Fields, FieldMetaData> metaDataMap;
	public StatusStruct getStatus() {
		return this.status;
	}

	public boolean isSetStatus() {
		return this.status != null;
	}

	/**
	 * Passing false clears the field; passing true changes nothing, because presence is just the
	 * field being non-null. The same holds for the other two IsSet setters.
	 */
	public void setStatusIsSet(boolean value) {
		if (!value) {
			this.status = null;
		}

	}

	public TOperationHandle getOperationHandle() {
		return this.operationHandle;
	}

	public boolean isSetOperationHandle() {
		return this.operationHandle != null;
	}

	public void setOperationHandleIsSet(boolean value) {
		if (!value) {
			this.operationHandle = null;
		}

	}

	public TDirectResults getDirectResults() {
		return this.directResults;
	}

	public boolean isSetDirectResults() {
		return this.directResults != null;
	}

	public void setDirectResultsIsSet(boolean value) {
		if (!value) {
			this.directResults = null;
		}

	}

	@Override
	public boolean equals(Object that) {
		// Null and objects of any other class are unequal; everything else is compared field by
		// field in isEqualTo.
		if (that == null) {
			return false;
		} else {
			return that instanceof ExecuteStatementResponse ? this.isEqualTo((ExecuteStatementResponse)that) : false;
		}
	}

	/**
	 * For each field, two absent values count as equal, one present and one absent are unequal,
	 * and two present values are compared with their own isEqualTo. Example: if both statuses are
	 * equal but only that has an operationHandle, the second check returns false.
	 */
	public boolean isEqualTo(ExecuteStatementResponse that) {
		if (that == null) {
			return false;
		} else if (this == that) {
			return true;
		} else {
			boolean this_present_status = this.isSetStatus();
			boolean that_present_status = that.isSetStatus();
			if (this_present_status || that_present_status) {
				if (!this_present_status || !that_present_status) {
					return false;
				}

				if (!this.status.isEqualTo(that.status)) {
					return false;
				}
			}

			boolean this_present_operationHandle = this.isSetOperationHandle();
			boolean that_present_operationHandle = that.isSetOperationHandle();
			if (this_present_operationHandle || that_present_operationHandle) {
				if (!this_present_operationHandle || !that_present_operationHandle) {
					return false;
				}

				if (!this.operationHandle.isEqualTo(that.operationHandle)) {
					return false;
				}
			}

			boolean this_present_directResults = this.isSetDirectResults();
			boolean that_present_directResults = that.isSetDirectResults();
			if (this_present_directResults || that_present_directResults) {
				if (!this_present_directResults || !that_present_directResults) {
					return false;
				}

				if (!this.directResults.isEqualTo(that.directResults)) {
					return false;
				}
			}

			return true;
		}
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		// Each field adds a presence marker (131071 when set, 524287 when not), then its own hash
		// when set, with every step multiplied by 8191 and int overflow simply wrapping. Example:
		// with no status the first step gives 1 * 8191 + 524287 = 532478.
		hashCode = hashCode * 8191 + (this.isSetStatus() ? 131071 : 524287);
		if (this.isSetStatus()) {
			hashCode = hashCode * 8191 + this.status.hashCode();
		}

		hashCode = hashCode * 8191 + (this.isSetOperationHandle() ? 131071 : 524287);
		if (this.isSetOperationHandle()) {
			hashCode = hashCode * 8191 + this.operationHandle.hashCode();
		}

		hashCode = hashCode * 8191 + (this.isSetDirectResults() ? 131071 : 524287);
		if (this.isSetDirectResults()) {
			hashCode = hashCode * 8191 + this.directResults.hashCode();
		}

		return hashCode;
	}

	public int compareToTyped(ExecuteStatementResponse other) {
		// Objects of different classes are ordered by class name rather than by field values.
		if (!this.getClass().equals(other.getClass())) {
			return this.getClass().getName().compareTo(other.getClass().getName());
		} else {
			int lastComparison = 0;
			// Presence is compared before values: Boolean ordering puts false before true, so a
			// struct missing a field sorts before one that has it. Example: this without an
			// operationHandle against other with one yields -1 at the second check. The first
			// non-zero result decides.
			lastComparison = Boolean.valueOf(this.isSetStatus()).compareTo(Boolean.valueOf(other.isSetStatus()));
			if (lastComparison != 0) {
				return lastComparison;
			} else {
				if (this.isSetStatus()) {
					lastComparison = Comparators.compareComparables(this.status, other.status);
					if (lastComparison != 0) {
						return lastComparison;
					}
				}

				lastComparison = Boolean.valueOf(this.isSetOperationHandle()).compareTo(Boolean.valueOf(other.isSetOperationHandle()));
				if (lastComparison != 0) {
					return lastComparison;
				} else {
					if (this.isSetOperationHandle()) {
						lastComparison = Comparators.compareComparables(this.operationHandle, other.operationHandle);
						if (lastComparison != 0) {
							return lastComparison;
						}
					}

					lastComparison = Boolean.valueOf(this.isSetDirectResults()).compareTo(Boolean.valueOf(other.isSetDirectResults()));
					if (lastComparison != 0) {
						return lastComparison;
					} else {
						if (this.isSetDirectResults()) {
							lastComparison = Comparators.compareComparables(this.directResults, other.directResults);
							if (lastComparison != 0) {
								return lastComparison;
							}
						}

						return 0;
					}
				}
			}
		}
	}

	@Override
	public void read(TProtocol iprot) throws QueryException {
		// With the standard scheme this ends with validate, so a stream that carries no status
		// throws instead of returning a half-filled struct.
		getScheme(iprot).read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws QueryException {
		getScheme(oprot).write(oprot, this);
	}

	@Override
	public String toString() {
		// status is always printed, as "null" when absent, while each optional field appears only
		// when set, preceded by ", ". Example: a struct with only a status prints
		// "TExecuteStatementResp(status:...)".
		StringBuilder sb = new StringBuilder("TExecuteStatementResp(");
		boolean first = true;
		sb.append("status:");
		if (this.status == null) {
			sb.append("null");
		} else {
			sb.append(this.status);
		}

		first = false;
		if (this.isSetOperationHandle()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("operationHandle:");
			if (this.operationHandle == null) {
				sb.append("null");
			} else {
				sb.append(this.operationHandle);
			}

			first = false;
		}

		if (this.isSetDirectResults()) {
			if (!first) {
				sb.append(", ");
			}

			sb.append("directResults:");
			if (this.directResults == null) {
				sb.append("null");
			} else {
				sb.append(this.directResults);
			}
		}

		sb.append(")");
		return sb.toString();
	}

	/**
	 * Only status is required; each nested struct is validated only when present, and the
	 * exception text includes this struct's toString.
	 */
	public void validate() throws QueryException {
		if (this.status == null) {
			throw new RequiredFieldException("Required field 'status' was not present! Struct: " + this.toString());
		} else {
			if (this.status != null) {
				this.status.validate();
			}

			if (this.operationHandle != null) {
				this.operationHandle.validate();
			}

			if (this.directResults != null) {
				this.directResults.validate();
			}

		}
	}

	private static <S extends Scheme> S getScheme(TProtocol proto) {
		// The standard scheme is used only when the protocol reports StandardSchemeBase.class; any
		// other value selects the tuple scheme. The cast to S is unchecked and relies on the
		// caller's expected type.
		SchemeFactory factory = StandardSchemeBase.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY;
		return (S) factory.getScheme();
	}

	static {
		// EnumMap keeps entries in Fields declaration order; the finished map is registered for
		// this class with FieldMetaData.
		Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
		tmpMap.put(Fields.STATUS, new FieldMetaData("status", (byte)1, new StructMetaData((byte)12, StatusStruct.class)));
		tmpMap.put(Fields.OPERATION_HANDLE, new FieldMetaData("operationHandle", (byte)2, new StructMetaData((byte)12, TOperationHandle.class)));
		tmpMap.put(Fields.DIRECT_RESULTS, new FieldMetaData("directResults", (byte)2, new StructMetaData((byte)12, TDirectResults.class)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(ExecuteStatementResponse.class, metaDataMap);
	}

	@Override
	public int compareTo(Object obj) {
		return this.compareToTyped((ExecuteStatementResponse) obj);
	}

	
	/**
	 * Maps each field to its wire id and name; BY_NAME indexes the constants by field name.
	 */
	public static enum Fields implements TFieldIdEnum {
		STATUS((short)1, "status"),
		OPERATION_HANDLE((short)2, "operationHandle"),
		DIRECT_RESULTS((short)1281, "directResults");

		private static final Map<String, Fields> BY_NAME = new HashMap<>();
		private final short thriftId;
		private final String fieldName;

		static {
			// Enum static blocks run after every constant has been built, so allOf sees all three
			// fields here.
			for (Fields type : EnumSet.allOf(Fields.class)) {
				BY_NAME.put(type.getFieldName(), type);
			}
		}

		private Fields(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return this.thriftId;
		}

		
		public String getFieldName() {
			return this.fieldName;
		}
	}

	/**
	 * Writes no field headers or ids, so reader and writer must use the same order: status, a
	 * two-bit presence set (bit 0 operationHandle, bit 1 directResults), then the present structs.
	 * The protocol must be a BinaryProtocol or the cast throws.
	 */
	static class TupleScheme extends TupleSchemeBase<ExecuteStatementResponse> {
		private TupleScheme() {
		}

		@Override
		public void write(TProtocol prot, ExecuteStatementResponse struct) throws QueryException {
			BinaryProtocol oprot = (BinaryProtocol)prot;
			// status is written unconditionally and validate is not called first, so it must be
			// non-null before this scheme writes.
			struct.status.write(oprot);
			BitSet optionals = new BitSet();
			if (struct.isSetOperationHandle()) {
				optionals.set(0);
			}

			if (struct.isSetDirectResults()) {
				optionals.set(1);
			}

			// The width of 2 must match readBitSet(2) on the reading side. Example: with only
			// directResults set, the bit set is {1} and only directResults follows.
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetOperationHandle()) {
				struct.operationHandle.write(oprot);
			}

			if (struct.isSetDirectResults()) {
				struct.directResults.write(oprot);
			}
		}

		@Override
		public void read(TProtocol prot, ExecuteStatementResponse struct) throws QueryException {
			BinaryProtocol iprot = (BinaryProtocol)prot;
			// status has no presence bit; it is always read first, matching the writer.
			struct.status = new StatusStruct();
			struct.status.read(iprot);
			struct.setStatusIsSet(true);
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0)) {
				struct.operationHandle = new TOperationHandle();
				struct.operationHandle.read(iprot);
				struct.setOperationHandleIsSet(true);
			}

			if (incoming.get(1)) {
				struct.directResults = new TDirectResults();
				struct.directResults.read(iprot);
				struct.setDirectResultsIsSet(true);
			}

		}
	}

	static class TupleSchemeFactory implements SchemeFactory {
		private TupleSchemeFactory() {
		}

		public ExecuteStatementResponse.TupleScheme createScheme() {
			return new ExecuteStatementResponse.TupleScheme();
		}

		@Override
		public Scheme getScheme() {
			return this.createScheme();
		}
	}

	static class StandardScheme extends StandardSchemeBase {
		private StandardScheme() {
		}

		/**
		 * Reads field headers until one with type 0 ends the struct. A known id carrying an
		 * unexpected type is skipped rather than rejected, and unknown ids are skipped, so newer
		 * senders can add fields. A repeated id overwrites the earlier value.
		 */
		public void read(TProtocol iprot, ExecuteStatementResponse struct) throws QueryException {
			iprot.readStructBegin();

			while(true) {
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == 0) {
					iprot.readStructEnd();
					// Runs only after the whole struct is consumed, so a missing status throws
					// once the stream is already past this struct.
					struct.validate();
					return;
				}

				switch(schemeField.id) {
					case 1:
						if (schemeField.type == 12) {
							struct.status = new StatusStruct();
							struct.status.read(iprot);
							struct.setStatusIsSet(true);
						} else {
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2:
						if (schemeField.type == 12) {
							struct.operationHandle = new TOperationHandle();
							struct.operationHandle.read(iprot);
							struct.setOperationHandleIsSet(true);
						} else {
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 1281:
						if (schemeField.type == 12) {
							struct.directResults = new TDirectResults();
							struct.directResults.read(iprot);
							struct.setDirectResultsIsSet(true);
						} else {
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					default:
						ProtocolUtil.skip(iprot, schemeField.type);
				}

				// Called after every field, including skipped ones, to keep the protocol's field
				// framing balanced.
				iprot.readFieldEnd();
			}
		}

		public void write(TProtocol oprot, ExecuteStatementResponse struct) throws QueryException {
			// Validation happens before any bytes go out, so a null status throws with nothing
			// written; after it the status check below always passes.
			struct.validate();
			oprot.writeStructBegin(ExecuteStatementResponse.STRUCT_DESC);
			if (struct.status != null) {
				oprot.writeFieldBegin(ExecuteStatementResponse.STATUS_FIELD_DESC);
				struct.status.write(oprot);
				oprot.writeFieldEnd();
			}

			if (struct.operationHandle != null && struct.isSetOperationHandle()) {
				oprot.writeFieldBegin(ExecuteStatementResponse.OPERATION_HANDLE_FIELD_DESC);
				struct.operationHandle.write(oprot);
				oprot.writeFieldEnd();
			}

			if (struct.directResults != null && struct.isSetDirectResults()) {
				oprot.writeFieldBegin(ExecuteStatementResponse.DIRECT_RESULTS_FIELD_DESC);
				struct.directResults.write(oprot);
				oprot.writeFieldEnd();
			}

			// The stop marker is what the read loop waits for; without it a reader would carry on
			// into whatever follows.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

		@Override
		public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
			write(oprot, (ExecuteStatementResponse) struct);
		}

		@Override
		public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
			read(iprot, (ExecuteStatementResponse) struct);
		}
	}

	static class StandardSchemeFactory implements SchemeFactory {
		private StandardSchemeFactory() {
		}

		public ExecuteStatementResponse.StandardScheme createScheme() {
			return new ExecuteStatementResponse.StandardScheme();
		}

		@Override
		public Scheme getScheme() {
			return this.createScheme();
		}
	}
}
