package BellaNo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description of one struct field (name, requirement 1 = required, 2 = optional, value type),
 * with the global per-class registry of the structs' field maps.
 */
public class FieldMetaData {
    private static final Map<Class, Map<? extends TFieldIdEnum, FieldMetaData>> structMap = new HashMap<>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = fieldName;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    public static synchronized void addStructMetaDataMap(Class sClass, Map<? extends TFieldIdEnum, FieldMetaData> map) {
        structMap.put(sClass, map);
    }
}
