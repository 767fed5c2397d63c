/*
 * Turns a column's type text into a TypeDescriptor tree by reading tokens from one shared
 * SqlTokenizer. parseTypeTokens reads a keyword and dispatches on it. MAP, STRUCT and ARRAY
 * recurse back into it for their inner types, decimal, varchar and char read their sizes in
 * parentheses, and any other word becomes a primitive through SqlTypes and the TypeCatalog.
 * Because the tokenizer is shared, each method must consume exactly its own tokens so the caller
 * sees the next one.
 */
package BellaNo;

public class ColumnTypeParser {
  /**
   * The table name fills the catalog, schema and table fields of every primitive descriptor built
   * below.
   */
  public static TypeDescriptor parseType(String colName, String typeText, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
    SqlTokenizer input = new SqlTokenizer(typeText);
    return parseTypeTokens(colName, input, comment, table, typeCatalog);
  }

  /**
   * Keywords match without regard to case. Only the three nested branches record type text, taken
   * from the tokenizer's getInput after the nested type has been read.
   */
  private static TypeDescriptor parseTypeTokens(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
    TypeDescriptor ret;
    String token = input.nextToken();
    if (token.equalsIgnoreCase("MAP")) {
      ret = parseMap(col, input, comment, table, typeCatalog);
      ret.setTypeText(input.getInput());
    } else if (token.equalsIgnoreCase("STRUCT")) {
      ret = parseStruct(col, input, comment, table, typeCatalog);
      ret.setTypeText(input.getInput());
    } else if (token.equalsIgnoreCase("ARRAY")) {
      ret = parseArray(col, input, comment, table, typeCatalog);
      ret.setTypeText(input.getInput());
    } else if (token.equalsIgnoreCase("decimal")) {
      ret = parseDecimal(col, input, comment, table, typeCatalog);
    } else if (token.equalsIgnoreCase("varchar")) {
        ret = parseVarchar(col, input, comment, table, typeCatalog);
    } else if (token.equalsIgnoreCase("char")) {
        ret = parseChar(col, input, comment, table, typeCatalog);
    } else {
      // Any other word becomes a type code with no size given, so precision, scale and radix are
      // whatever the catalog returns for it.
      int code = SqlTypes.toTypeCode(token);
      TypePrecision metaData = typeCatalog.getTypeInfo(code, null, null, null);
      ColumnDescriptor colMeta = new ColumnDescriptor(0, table.getCatalog(), table.getSchema(), table.getTable(),
        col,
        code, 0,
        metaData.precision,
        metaData.scale,
        metaData.radix,
        false,
        true,
        false,
        true,
        false,
        false,
        false,
        comment,
        null, null);
      ret = TypeDescriptor.primitive(col, colMeta);
    }
    return ret;
  }

    /**
     * Expects the full form decimal(p,s), with each separator checked in turn by expect, so a bare
     * decimal does not meet the opening parenthesis the first expect asks for.
     */
    private static TypeDescriptor parseDecimal(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
        input.expect("(");
        String precision = input.nextToken();
        input.expect(",");
        String scale = input.nextToken();
        input.expect(")");

        int code = SqlTypes.toTypeCode("decimal");
        // Precision and scale go in as raw token strings; the stored values are the ones the
        // catalog hands back.
        TypePrecision metaData = typeCatalog.getTypeInfo(code, null, precision, scale);
        ColumnDescriptor colMeta = new ColumnDescriptor(0, table.getCatalog(), table.getSchema(), table.getTable(),
                col,
                code, 0,
                metaData.precision,
                metaData.scale,
                metaData.radix,
                false,
                true,
                false,
                true,
                false,
                false,
                false,
                comment,
                null, null);
        return TypeDescriptor.primitive(col, colMeta);

    }

    /**
     * Reads varchar(n) with a single length, which goes in the second getTypeInfo slot rather than
     * the last two that decimal uses.
     */
    private static TypeDescriptor parseVarchar(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
        input.expect("(");
        String precision = input.nextToken();
        input.expect(")");

        int code = SqlTypes.toTypeCode("varchar");
        TypePrecision metaData = typeCatalog.getTypeInfo(code, precision, null, null);
        ColumnDescriptor colMeta = new ColumnDescriptor(0, table.getCatalog(), table.getSchema(), table.getTable(),
                col,
                code, 0,
                metaData.precision,
                metaData.scale,
                metaData.radix,
                false,
                true,
                false,
                true,
                false,
                false,
                false,
                comment,
                null, null);
        return TypeDescriptor.primitive(col, colMeta);
    }

    /**
     * Same steps as parseVarchar; only the looked-up type code differs.
     */
    private static TypeDescriptor parseChar(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
        input.expect("(");
        String precision = input.nextToken();
        input.expect(")");

        int code = SqlTypes.toTypeCode("char");
        TypePrecision metaData = typeCatalog.getTypeInfo(code, precision, null, null);
        ColumnDescriptor colMeta = new ColumnDescriptor(0, table.getCatalog(), table.getSchema(), table.getTable(),
                col,
                code, 0,
                metaData.precision,
                metaData.scale,
                metaData.radix,
                false,
                true,
                false,
                true,
                false,
                false,
                false,
                comment,
                null, null);
        return TypeDescriptor.primitive(col, colMeta);
    }

    /**
     * Reads MAP<key,value>. The key is parsed under an empty name to check that it is primitive
     * and to consume its tokens. The returned descriptor wraps only the value type under the
     * column name, and a nested key such as ARRAY<...> raises ColumnException.
     */
    private static TypeDescriptor parseMap(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
    input.expect("<");

    TypeDescriptor mapKey = parseTypeTokens("", input, comment, table, typeCatalog);
    if (!mapKey.isPrimitive()) {
      throw new ColumnException("", "The key type must be a primitive type in map.");
    }

    input.expect(",");

    TypeDescriptor mapValue = TypeDescriptor.map(col, parseTypeTokens("", input, comment, table, typeCatalog));

    input.expect(">");

    return mapValue;
  }

  private static TypeDescriptor parseStruct(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
    input.expect("<");

    TypeDescriptor types = TypeDescriptor.struct(col);
    do {
      String subCol = input.nextToken();
      input.expect(":");
      TypeDescriptor v = parseTypeTokens(subCol, input, comment, table, typeCatalog);
      // The token after each field decides the loop: a comma means another field follows, and any
      // other token, including the closing > or null, ends it. For STRUCT<a:int,b:string> the loop
      // adds a, sees a comma, adds b, then reads > and stops.
      String c = input.nextToken();
      types.addField(v);
      if (c != null && c.equals(",")) {
        continue;
      } else {
        break;
      }
    } while (true);

    return types;
  }

  /**
   * The element is parsed unnamed and the array itself carries the column name.
   */
  private static TypeDescriptor parseArray(String col, SqlTokenizer input, String comment, TableName table, TypeCatalog typeCatalog) throws Exception {
    input.expect("<");

    TypeDescriptor elem = parseTypeTokens("", input, comment, table, typeCatalog);
    TypeDescriptor list = TypeDescriptor.array(col, elem, 0);

    input.expect(">");

    return list;
  }
}
