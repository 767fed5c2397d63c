/*
 * Holds a response with a required status and two optional nested structs, an operation handle and
 * direct results, and converts it to and from a protocol. A field counts as present when its
 * reference is non-null, and equality, hashing, ordering, toString and both serialization schemes
 * test this through the isSet methods. read and write pick a scheme from the protocol. The
 * standard scheme writes field headers with ids 1, 2 and 1281 and skips unknown fields. The tuple
 * scheme writes status first, then a two-bit presence set, then only the optional values that are
 * set. The standard scheme validates status before writing and after reading.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GetPrimaryKeysResp implements ThriftStruct, Serializable, Cloneable, Comparable
{
	public StatusStruct status;
	public TOperationHandle operationHandle;
	public TDirectResults directResults;
	/**
	 * These field ids must match the ids in the field descriptors and in the switch in
	 * StandardScheme.readStruct; direct results use id 1281 rather than 3.
	 */
	public static enum Fields implements TFieldIdEnum
	{
		STATUS((short) 1, "status"), OPERATION_HANDLE((short) 2,
				"operationHandle"), DIRECT_RESULTS((short) 1281,
				"directResults");
		private final short thriftId;
		private final String fieldName;
		/**
		 * Maps each field's name to its constant; it is built once when the enum loads.
		 */
		private static final Map<String, Fields> byName;
		static
		{
			byName = new HashMap();
			for (Fields key : EnumSet.allOf(Fields.class))
				byName.put(key.getFieldName(), key);
		}

		private Fields(short thriftId, String fieldName)
		{
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId()
		{
			return this.thriftId;
		}

		public String getFieldName()
		{
			return this.fieldName;
		}
	}

	/**
	 * Field descriptors used as headers by StandardScheme.writeStruct; type code 12 is the code
	 * readStruct requires before reading one of these nested structs.
	 */
	private static final TStruct STRUCT_DESC = new TStruct(
			"TGetPrimaryKeysResp");
	private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12,
			(short) 1);
	private static final TField OPERATION_HANDLE_FIELD_DESC = new TField(
			"operationHandle", (byte) 12, (short) 2);
	private static final TField DIRECT_RESULTS_FIELD_DESC = new TField(
			"directResults", (byte) 12, (short) 1281);
	private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StandardSchemeFactory();
	private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TupleSchemeFactory();
	/**
	 * Lists the two fields other than status, the same two that the tuple scheme marks in its
	 * presence bits.
	 */
	private static final GetPrimaryKeysResp.Fields[] optionals = { GetPrimaryKeysResp.Fields.OPERATION_HANDLE,
			GetPrimaryKeysResp.Fields.DIRECT_RESULTS };
	/**
	 * Filled by the static block near the end of the class and unmodifiable after that.
	 */
	public static final Map<GetPrimaryKeysResp.Fields, FieldMetaData> metaDataMap;

	public GetPrimaryKeysResp()
	{
	}

	public StatusStruct getStatus()
	{
		return status;
	}

	public boolean isSetStatus()
	{
		return status != null;
	}

	/**
	 * Presence is the reference itself, so true does nothing and false clears the value; the
	 * readers call this with true after assigning, which leaves the field as assigned.
	 */
	public void setStatusIsSet(boolean value)
	{
		if (!value)
		{
			status = null;
		}
	}

	public TOperationHandle getOperationHandle()
	{
		return operationHandle;
	}

	public boolean isSetOperationHandle()
	{
		return operationHandle != null;
	}

	public void setOperationHandleIsSet(boolean value)
	{
		if (!value)
		{
			operationHandle = null;
		}
	}

	public TDirectResults getDirectResults()
	{
		return directResults;
	}

	public boolean isSetDirectResults()
	{
		return directResults != null;
	}

	public void setDirectResultsIsSet(boolean value)
	{
		if (!value)
		{
			directResults = null;
		}
	}

	@Override
	public boolean equals(Object that)
	{
		if (that == null)
			return false;
		if (that instanceof GetPrimaryKeysResp)
			return isEqualTo((GetPrimaryKeysResp) that);
		else
			return false;
	}

	public boolean isEqualTo(GetPrimaryKeysResp that)
	{
		if (that == null)
			return false;
		if (this == that)
			return true;
		boolean this_present_status = isSetStatus();
		boolean that_present_status = that.isSetStatus();
		// For each field both sides must agree on presence, and the nested values are compared
		// only when both are set; two responses with every field unset are equal.
		if (this_present_status || that_present_status)
		{
			if (!this_present_status || !that_present_status)
				return false;
			if (!status.isEqualTo(that.status))
				return false;
		}

		boolean this_present_operationHandle = isSetOperationHandle();
		boolean that_present_operationHandle = that.isSetOperationHandle();
		if (this_present_operationHandle || that_present_operationHandle)
		{
			if (!this_present_operationHandle || !that_present_operationHandle)
				return false;
			if (!operationHandle.isEqualTo(that.operationHandle))
				return false;
		}

		boolean this_present_directResults = isSetDirectResults();
		boolean that_present_directResults = that.isSetDirectResults();
		if (this_present_directResults || that_present_directResults)
		{
			if (!this_present_directResults || !that_present_directResults)
				return false;
			if (!directResults.isEqualTo(that.directResults))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 1;
		// Each field contributes 131071 when set or 524287 when unset, before its own hash, so a
		// set field and an unset one differ even if the value hashes to 0. For a set status the
		// first step is 1*8191+131071 = 139262, and later multiplications wrap on int overflow.
		hashCode = hashCode * 8191 + (isSetStatus() ? 131071 : 524287);
		if (isSetStatus())
			hashCode = hashCode * 8191 + status.hashCode();
		hashCode = hashCode * 8191
				+ (isSetOperationHandle() ? 131071 : 524287);
		if (isSetOperationHandle())
			hashCode = hashCode * 8191 + operationHandle.hashCode();
		hashCode = hashCode * 8191
				+ (isSetDirectResults() ? 131071 : 524287);
		if (isSetDirectResults())
			hashCode = hashCode * 8191 + directResults.hashCode();
		return hashCode;
	}

	public int compareToValue(GetPrimaryKeysResp other)
	{
		// Objects of different classes are ordered by class name before any field is looked at.
		if (!getClass().equals(other.getClass()))
		{
			return getClass().getName().compareTo(other.getClass().getName());
		}
		int lastComparison = 0;
		// Boolean ordering puts false first, so a response lacking a field sorts before one that
		// has it; values are compared only when both have the field.
		lastComparison = Boolean.valueOf(isSetStatus()).compareTo(
				Boolean.valueOf(other.isSetStatus()));
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetStatus())
		{
			lastComparison = Comparators.compareValues(status, other.status);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetOperationHandle()).compareTo(
				Boolean.valueOf(other.isSetOperationHandle()));
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetOperationHandle())
		{
			lastComparison = Comparators.compareValues(operationHandle,
					other.operationHandle);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDirectResults()).compareTo(
				Boolean.valueOf(other.isSetDirectResults()));
		if (lastComparison != 0)
		{
			return lastComparison;
		}
		if (isSetDirectResults())
		{
			lastComparison = Comparators.compareValues(directResults,
					other.directResults);
			if (lastComparison != 0)
			{
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public void read(TProtocol iprot) throws QueryException
	{
		// getScheme chooses the standard or tuple encoding from the protocol, so data must be read
		// with the same kind of protocol that wrote it.
		getScheme(iprot).read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws QueryException
	{
		getScheme(oprot).write(oprot, this);
	}

	@Override
	public String toString()
	{
		// status is printed even when null, while the optional fields appear only when set; first
		// is false after status, so a comma precedes each optional part.
		StringBuilder sb = new StringBuilder("TGetPrimaryKeysResp(");
		boolean first = true;
		sb.append("status:");
		if (status == null)
		{
			sb.append("null");
		} else
		{
			sb.append(this.status);
		}
		first = false;
		if (isSetOperationHandle())
		{
			if (!first)
				sb.append(", ");
			sb.append("operationHandle:");
			if (operationHandle == null)
			{
				sb.append("null");
			} else
			{
				sb.append(this.operationHandle);
			}
			first = false;
		}
		if (isSetDirectResults())
		{
			if (!first)
				sb.append(", ");
			sb.append("directResults:");
			if (directResults == null)
			{
				sb.append("null");
			} else
			{
				sb.append(this.directResults);
			}
			first = false;
		}
		sb.append(")");
		return sb.toString();
	}

	public void validate() throws QueryException
	{
		// status is the one required field; the nested validate calls then check whichever
		// children are present.
		if (status == null)
			throw new RequiredFieldException(
					"Required field 'status' was not present! Struct: "
							+ toString());
		if (status != null)
		{
			status.validate();
		}
		if (operationHandle != null)
		{
			operationHandle.validate();
		}
		if (directResults != null)
		{
			directResults.validate();
		}
	}

	private static <S extends Scheme> S getScheme(TProtocol iprot)
	{
		// The standard scheme is used only when the protocol reports exactly
		// StandardSchemeBase.class, and any other scheme class selects the tuple encoding; the
		// result is cast to whatever S the caller expects.
		return (StandardSchemeBase.class.equals(iprot.getScheme()) ? STANDARD_SCHEME_FACTORY
				: TUPLE_SCHEME_FACTORY).getScheme();
	}

	@Override
	public int compareTo(Object that)
	{
		return compareToValue((GetPrimaryKeysResp) that);
	}

	static
	{
		// The requirement byte is 1 for status, the field that validate insists on, and 2 for the
		// two optional fields; the map is also registered under this class in FieldMetaData.
		Map<Fields, FieldMetaData> tmpMap = new EnumMap<GetPrimaryKeysResp.Fields, FieldMetaData>(
				GetPrimaryKeysResp.Fields.class);
		tmpMap.put(GetPrimaryKeysResp.Fields.STATUS, new FieldMetaData(
				"status", (byte) 1, new StructMetaData((byte) 12, StatusStruct.class)));
		tmpMap.put(GetPrimaryKeysResp.Fields.OPERATION_HANDLE,
				new FieldMetaData("operationHandle", (byte) 2,
						new StructMetaData((byte) 12, TOperationHandle.class)));
		tmpMap.put(GetPrimaryKeysResp.Fields.DIRECT_RESULTS,
				new FieldMetaData("directResults", (byte) 2,
						new StructMetaData((byte) 12, TDirectResults.class)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(GetPrimaryKeysResp.class,
				metaDataMap);
	}

	static class TupleScheme extends
			TupleSchemeBase<GetPrimaryKeysResp>
	{
		private TupleScheme()
		{
		}

		@Override
		public void write(TProtocol prot,
				GetPrimaryKeysResp struct) throws QueryException
		{
			// Casts to BinaryProtocol, so the tuple scheme works only with that protocol class.
			BinaryProtocol oprot = (BinaryProtocol) prot;
			// status is written first with no presence bit, so this form expects status to be set;
			// validate is not called here.
			struct.status.write(oprot);
			// Bit 0 marks the operation handle and bit 1 the direct results; with only direct
			// results set, the set is {1} and only that struct follows.
			BitSet optionals = new BitSet();
			if (struct.isSetOperationHandle())
			{
				optionals.set(0);
			}
			if (struct.isSetDirectResults())
			{
				optionals.set(1);
			}
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetOperationHandle())
			{
				struct.operationHandle.write(oprot);
			}
			if (struct.isSetDirectResults())
			{
				struct.directResults.write(oprot);
			}
		}

		@Override
		public void read(TProtocol prot,
				GetPrimaryKeysResp struct) throws QueryException
		{
			BinaryProtocol iprot = (BinaryProtocol) prot;
			// Reads in exactly the order write used: status, then the two presence bits, then each
			// set optional. There are no field ids, so both sides must agree on the layout.
			struct.status = new StatusStruct();
			struct.status.read(iprot);
			struct.setStatusIsSet(true);
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0))
			{
				struct.operationHandle = new TOperationHandle();
				struct.operationHandle.read(iprot);
				struct.setOperationHandleIsSet(true);
			}
			if (incoming.get(1))
			{
				struct.directResults = new TDirectResults();
				struct.directResults.read(iprot);
				struct.setDirectResultsIsSet(true);
			}
		}
	}

	static class TupleSchemeFactory implements
			SchemeFactory
	{
		private TupleSchemeFactory()
		{
		}

		/**
		 * Each call builds a new scheme instance; TupleScheme has no fields of its own.
		 */
		public GetPrimaryKeysResp.TupleScheme newScheme()
		{
			return new GetPrimaryKeysResp.TupleScheme();
		}

		@Override
		public Scheme getScheme()
		{
			return newScheme();
		}
	}

	static class StandardScheme extends
			StandardSchemeBase
	{
		private StandardScheme()
		{
		}

		public void readStruct(TProtocol iprot,
				GetPrimaryKeysResp struct) throws QueryException
		{
			iprot.readStructBegin();
			while (true)
			{
				// Field headers are read until one has type 0, which ends the struct; validate
				// then throws if no status arrived.
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == 0)
				{
					iprot.readStructEnd();
					struct.validate();
					return;
				}
				switch (schemeField.id)
				{
					case 1:
						// A known id with an unexpected type is skipped rather than read, as are
						// unknown ids in the default branch, so extra fields from a newer peer do
						// not break reading.
						if (schemeField.type == 12)
						{
							struct.status = new StatusStruct();
							struct.status.read(iprot);
							struct.setStatusIsSet(true);
						}
						else
						{
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2:
						if (schemeField.type == 12)
						{
							struct.operationHandle = new TOperationHandle();
							struct.operationHandle.read(iprot);
							struct.setOperationHandleIsSet(true);
						}
						else
						{
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 1281:
						if (schemeField.type == 12)
						{
							struct.directResults = new TDirectResults();
							struct.directResults.read(iprot);
							struct.setDirectResultsIsSet(true);
						}
						else
						{
							ProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					default:
						ProtocolUtil.skip(iprot, schemeField.type);
				}

				iprot.readFieldEnd();
			}
		}

		public void writeStruct(TProtocol oprot,
				GetPrimaryKeysResp struct) throws QueryException
		{
			// Validating first means a missing status throws before anything is written to the
			// protocol.
			struct.validate();
			oprot.writeStructBegin(GetPrimaryKeysResp.STRUCT_DESC);
			if (struct.status != null)
			{
				oprot.writeFieldBegin(GetPrimaryKeysResp.STATUS_FIELD_DESC);
				struct.status.write(oprot);
				oprot.writeFieldEnd();
			}
			if (struct.operationHandle != null)
			{
				if (struct.isSetOperationHandle())
				{
					oprot.writeFieldBegin(GetPrimaryKeysResp.OPERATION_HANDLE_FIELD_DESC);
					struct.operationHandle.write(oprot);
					oprot.writeFieldEnd();
				}
			}
			if (struct.directResults != null)
			{
				if (struct.isSetDirectResults())
				{
					oprot.writeFieldBegin(GetPrimaryKeysResp.DIRECT_RESULTS_FIELD_DESC);
					struct.directResults.write(oprot);
					oprot.writeFieldEnd();
				}
			}
			// The stop marker is what a reader's type 0 check detects to end its loop.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

		@Override
		public void write(TProtocol prot, ThriftStruct struct) throws QueryException
		{
			// Bridges the generic Scheme methods to the typed ones; a struct of another class
			// fails the cast.
			writeStruct(prot, (GetPrimaryKeysResp) struct);
		}

		@Override
		public void read(TProtocol prot, ThriftStruct struct) throws QueryException
		{
			readStruct(prot, (GetPrimaryKeysResp) struct);
		}
	}

	static class StandardSchemeFactory implements
			SchemeFactory
	{
		private StandardSchemeFactory()
		{
		}

		public GetPrimaryKeysResp.StandardScheme newScheme()
		{
			return new GetPrimaryKeysResp.StandardScheme();
		}

		@Override
		public Scheme getScheme()
		{
			return newScheme();
		}
	}
}
