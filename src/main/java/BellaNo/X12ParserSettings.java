package BellaNo;

import java.util.Vector;

/**
 * Parser settings. mode chooses which SegmentReader implementation is in use, and several flags
 * are pushed into that reader.
 */
public class X12ParserSettings extends ParserSettingsBase implements ParserSettings {

  private int mode = 0;
  private int repetitionLevel = 0;
  private int strictness = 1;
  private String loopIdentifier = "Loop";
  private String rootElement = "";
  private String schemaVersion = "";
  private String schemaType = "";
  private String schemaDictionaryFile = "";
  private boolean isa11RepetitionSeparator = true;
  private boolean allowSpaceCharAsComponentDelimiter = true;
  private boolean checkIsaQualifiers = true;
  private boolean x12AllowGs6DigitsDate = false;
  private boolean outputCommentsToJson = true;
  private String jsonElementPrefix = "";
  private int xmlComments = 0;
  private SchemaFileList schemaFiles = new SchemaFileList();

  /**
   * The starting reader is built without the flag fields; they reach it only through a later
   * setter or setMode.
   */
  private SegmentReader reader = new X12SegmentReader();

  public X12ParserSettings(Object parent) {
    super(parent);
  }

  public String getReaderName() {
    return reader.n();
  }

  public int getMode() { return mode; }
  /**
   * Replaces the reader with a new instance set up from the current flags. A segment stream set on
   * the old reader is not carried over, so call setSegmentStream after setMode. For mode 6, set
   * jsonElementPrefix and outputCommentsToJson first: their setters do not reach an existing
   * reader. Values outside 0–7 store the mode and keep the previous reader.
   */
  public void setMode(int mode) {
    this.mode = mode;
    switch (this.mode){
      case 0:
        reader = new X12SegmentReader(isa11RepetitionSeparator);
        ((X12SegmentReader)reader).d(allowSpaceCharAsComponentDelimiter);
        reader.e(checkIsaQualifiers);
        ((X12SegmentReader)reader).f(x12AllowGs6DigitsDate);
        break;
      case 1:
        reader = new SimpleSegmentReader();
        reader.e(checkIsaQualifiers);
        break;
      case 2:
        reader = new XmlSegmentReader(isa11RepetitionSeparator);
        ((XmlSegmentReader)reader).c(allowSpaceCharAsComponentDelimiter);
        reader.e(checkIsaQualifiers);
        break;
      case 3:
        reader = new DelimitedSegmentReader();
        break;
      case 4:
        reader = new FixedSegmentReader();
        break;
      case 5:
        reader = new RawSegmentReader();
        break;
      case 6:
        reader = new LoopSegmentReader();
        ((LoopSegmentReader)reader).b(isa11RepetitionSeparator);
        ((LoopSegmentReader)reader).c(allowSpaceCharAsComponentDelimiter);
        ((LoopSegmentReader)reader).b(jsonElementPrefix);
        ((LoopSegmentReader)reader).f(outputCommentsToJson);
        reader.e(checkIsaQualifiers);
        break;
      case 7:
        reader = new TextSegmentReader();
        break;
    }
  }

  public void setRepetitionLevel(int value)
  {
    repetitionLevel = value;
  }

  public int getStrictness() { return strictness; }
  public void setStrictness(int value) { this.strictness = value; }

  public boolean isIsa11RepetitionSeparator() {
    return isa11RepetitionSeparator;
  }

  /**
   * Reaches the current reader only in modes 0, 2 and 6. The casts rely on setMode having built
   * the matching reader type.
   */
  public void setIsa11RepetitionSeparator(boolean isa11RepetitionSeparator) {
    this.isa11RepetitionSeparator = isa11RepetitionSeparator;
    if(mode == 0) ((X12SegmentReader)reader).a(isa11RepetitionSeparator);
    if(mode == 2) ((XmlSegmentReader)reader).b(isa11RepetitionSeparator);
    if(mode == 6) ((LoopSegmentReader)reader).b(isa11RepetitionSeparator);
  }

  public boolean isAllowSpaceCharAsComponentDelimiter() {
    return allowSpaceCharAsComponentDelimiter;
  }

  public void setAllowSpaceCharAsComponentDelimiter(boolean allowSpaceCharAsComponentDelimiter) {
    this.allowSpaceCharAsComponentDelimiter = allowSpaceCharAsComponentDelimiter;
    if(mode == 0) ((X12SegmentReader)reader).d(allowSpaceCharAsComponentDelimiter);
    if(mode == 2) ((XmlSegmentReader)reader).c(allowSpaceCharAsComponentDelimiter);
    if(mode == 6) ((LoopSegmentReader)reader).c(allowSpaceCharAsComponentDelimiter);
  }

  public String getJsonElementPrefix() {
    return jsonElementPrefix;
  }

  public void setJsonElementPrefix(String value) {
    this.jsonElementPrefix = value;
  }

  public boolean isCheckIsaQualifiers() {
    return checkIsaQualifiers;
  }

  /**
   * Applies to whatever reader is current. It calls the reader only when the reader's own value
   * differs.
   */
  public void setCheckIsaQualifiers(boolean checkIsaQualifiers) {
    this.checkIsaQualifiers = checkIsaQualifiers;
    if(reader != null && reader.t() != this.checkIsaQualifiers) reader.e(this.checkIsaQualifiers);
  }

  public boolean isX12AllowGs6DigitsDate() {
    return x12AllowGs6DigitsDate;
  }

  public void setX12AllowGs6DigitsDate(boolean x12AllowGs6DigitsDate) {
    this.x12AllowGs6DigitsDate = x12AllowGs6DigitsDate;
    if(mode == 0 && reader != null)
    {
      ((X12SegmentReader)reader).f(this.x12AllowGs6DigitsDate);
    }
  }

  public int getXmlComments() {
    return xmlComments;
  }

  public void setXmlComments(int xmlComments) {
    this.xmlComments = xmlComments;
  }

  public boolean isOutputCommentsToJson() {
    return outputCommentsToJson;
  }

  public void setOutputCommentsToJson(boolean value) {
    this.outputCommentsToJson = value;
  }

  public SchemaFileList getSchemaFiles() { return schemaFiles; }
  public void setSchemaFiles(SchemaFileList value) { this.schemaFiles = value; }

  protected SegmentStream getSegmentStream() {
    return reader.r();
  }

  /**
   * Goes to the current reader, so a later setMode drops it.
   */
  protected void setSegmentStream(SegmentStream value) {
    reader.b(value);
  }

  protected SegmentReader getReader(){
    return reader;
  }


  /**
   * Handles one named setting per call. When sa.c() is true it returns the current value;
   * otherwise it stores the value and returns "". Unknown names go to the superclass. printSchemas
   * is read-only, AddSchemaFilename write-only, and ClearSchemaCache clears on both.
   */
  @Override
  protected String a(SettingAccessor sa)
          throws CipherException
  {
    if (sa.a("XsdLoopIdentifier"))
    {
      if (sa.c())
        return loopIdentifier;
      loopIdentifier = sa.e();
    }
    else if (sa.a("XsdRootElement"))
    {
      if (sa.c())
        return rootElement;
      rootElement = sa.e();
    }
    else if (sa.a("ISA11IsRepetitionSeparator"))
    {
      if (sa.c())
        return this.isIsa11RepetitionSeparator()+"";
      this.setIsa11RepetitionSeparator(sa.g());
    }
    else if (sa.a("AllowSpaceCharAsComponentDelimiter"))
    {
      if (sa.c())
        return this.isAllowSpaceCharAsComponentDelimiter()+"";
      this.setAllowSpaceCharAsComponentDelimiter(sa.g());
    }
    else if (sa.a("CheckISAQualifiers"))
    {
      if (sa.c())
        return this.isCheckIsaQualifiers()+"";
      this.setCheckIsaQualifiers(sa.g());
    }
    else if (sa.a("X12AllowGS6DigitsDate"))
    {
      if (sa.c())
        return this.isX12AllowGs6DigitsDate()+"";
      this.setX12AllowGs6DigitsDate(sa.g());
    }
    else if (sa.a("printSchemas") && sa.c())
    {
      return buildSchemaPrintout();
    }
    else if (sa.a("SchemaVersion"))
    {
      if (sa.c())
        return schemaVersion;
      schemaVersion = sa.e();
    }
    else if (sa.a("SchemaType"))
    {
      if (sa.c())
        return schemaType;
      schemaType = sa.e();
    }
    else if (sa.a("SchemaDictionaryFile"))
    {
      if (sa.c())
        return schemaDictionaryFile;
      schemaDictionaryFile = sa.e();
    }
    else if (sa.a("AddSchemaFilename") && !sa.c())
    {
      schemaFiles.a(sa.e());
    }
    else if (sa.a("UseXMLComments"))
    {
      // Only value 1 reads back as "True"; value 2 reads back as "False".
      if (sa.c())
        return getXmlComments() == 1 ? "True" : "False";

      // The literal "2" is stored as an int; any other value is read as a boolean and stored as 1
      // or 0.
      if(sa.e().trim().equals("2"))
        this.setXmlComments(sa.h());
      else
        this.setXmlComments(sa.g()?1:0);
    }
    else if (sa.a("OutputCommentsToJSON"))
    {
      if(sa.c())
        return isOutputCommentsToJson()+"";
      this.setOutputCommentsToJson(sa.g());
    }
    else if (sa.a("StrictSchemaValidation"))
    {
      if(sa.c())
        return this.getStrictness()+"";
      this.parseStrictness(sa.e());
    }
    else if (sa.a("EDIStandard"))
    {
      if(sa.c())
        return this.getMode()+"";
      this.setMode(sa.h());
    }
    else if (sa.a("CacheJSONSchemas"))
    {
      if(sa.c())
        return JsonSchemaCache.enabled+"";
      // enabled is static, so this changes every instance. Turning it off also clears the cache.
      JsonSchemaCache.enabled = sa.g();
      if(!sa.g()) JsonSchemaCache.clear();
    }
    else if (sa.a("ClearSchemaCache"))
    {
      JsonSchemaCache.clear();
    }
    else if (sa.a("JSONElementPrefix"))
    {
      if (sa.c())
        return this.getJsonElementPrefix()+"";
      this.setJsonElementPrefix(sa.e());
    }
    else if (sa.a("EDIStandard"))
    {
      if(sa.c())
        return this.getMode()+"";
      this.setMode(sa.h());
    }
    else
    {
      return super.a(sa);
    }
    return "";
  }

  /**
   * Strictness 1 passes the problem to a(), 2 throws CipherException 1099 carrying the xpath, and
   * any other value ignores it.
   */
  @Override
  public void reportValidationProblem(int ordinalPosition, String Xpath, int errCode, String message, String segmentID, String elementID, String value, int segmentPosition, int sourcePos, int lineNum)	{
    if(this.getStrictness() == 1)
    {
      a(ordinalPosition, Xpath, errCode, message, segmentID, elementID, value, segmentPosition, sourcePos, lineNum);
    }
    else if(this.getStrictness() == 2)
    {
      throw new CipherException(1099, Xpath);
    }
  }

  /**
   * Empty here. Override it to receive problems reported under strictness 1.
   */
  public void a(int ordinalPosition, String Xpath, int errCode, String message, String segmentID, String elementID, String value, int segmentPosition, int sourcePos, int lineNum)	{
  }

  /**
   * Prints each schema file name, then its elements indented two spaces per level, with CRLF line
   * ends. A dashed line separates files. Entries that are not SchemaFile still count toward i, so
   * they can affect the separator.
   */
  private String buildSchemaPrintout() {
    StringBuilder output = new StringBuilder();
    Vector officialSchemas = schemaFiles.a();
    for(int i=0;i<officialSchemas.size();i++)
    {
      Object tmp = officialSchemas.get(i);
      if(tmp instanceof SchemaFile)
      {
        SchemaFile s = (SchemaFile)tmp;
        int indentLevel = 0;
        if(i>0) output.append("\r\n------------------------------------------\r\n");
        output.append(s.l()).append("\r\n");
        indentLevel += 2;

        for(int j=0;j<s.d();j++)
        {
          Object t = s.f(j);
          if(t instanceof SchemaElement)
          {
            SchemaElement e = (SchemaElement)t;
            appendElement(indentLevel,e,output);
          }
        }
      }
    }
    return output.toString();
  }

  /**
   * Recurses through child elements. An element prints "[NOT USED]" when h() is true, otherwise
   * "[k,j]".
   */
  private void appendElement(int indentLevel, SchemaElement e, StringBuilder output) {
    for(int iLoop = 0; iLoop < indentLevel; iLoop++) output.append(" ");
    output.append(e.l());
    if(e.h())
    {
      output.append("[NOT USED]");
    }
    else
    {
      output.append("[").append(e.k()).append(",").append(e.j()).append("]");
    }
    output.append("\r\n");
    indentLevel += 2;
    for(int iLoop = 0; iLoop < e.d(); iLoop++)
    {
      Object tmp = e.f(iLoop);
      if(tmp instanceof SchemaElement)
      {
        SchemaElement child = (SchemaElement)tmp;
        appendElement(indentLevel, child, output);
      }
    }
  }

  /**
   * "Fail" or "2" gives 2, "Warn" or "1" gives 1, and anything else gives 0. A null value throws
   * NullPointerException.
   */
  private void parseStrictness(String value) {
    if(value.equalsIgnoreCase("Fail") || value.equals("2")) this.strictness = 2;
    else if(value.equalsIgnoreCase("Warn") || value.equals("1")) this.strictness = 1;
    else this.strictness = 0;
  }


  SchemaFile getSchemaFile(String Name) {
    return schemaFiles.a(getReader(),Name);
  }

  char readChar(SettingAccessor sa) throws CipherException
  {
    return readChar(sa,false);
  }

  /**
   * The value must be exactly one character. An empty value returns char 0 only when allowNull is
   * set; anything else throws.
   */
  char readChar(SettingAccessor sa, boolean allowNull) throws CipherException
  {
    String val = sa.e();
    if (val.length() == 1)
    {
      return val.charAt(0);
    }
    if (allowNull && val.length() == 0)
    {
      return (char) 0;
    }
    throw new CipherException(0, "Invalid value for property: " + sa.d());
  }

}
