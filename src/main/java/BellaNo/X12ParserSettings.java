/*
 * Holds parser options for segment-based EDI input and keeps one SegmentReader in step with them.
 * setMode picks the reader class by number and copies the stored flags onto the fresh reader.
 * Later flag setters store the flag and push it to the reader only when the current mode's reader
 * type takes it. handleSetting maps string setting names onto these fields and setters.
 * reportValidationProblem acts on validation problems according to strictness, and printSchemas
 * renders the loaded schema files as an indented tree.
 */
package BellaNo;

import java.util.Vector;

public class X12ParserSettings extends ParserSettingsBase implements ParserSettings {

  /**
   * The default 0 matches the X12SegmentReader built below, so the mode-0 casts in the setters
   * hold from the start.
   */
  private int mode = 0;
  private int repetitionLevel = 0;
  /**
   * 0 ignores validation problems, 1 warns, and 2 throws; parseStrictness maps the text forms.
   */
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
  /**
   * 1 means on and 0 off; 2 is stored only when the UseXMLComments value is exactly "2".
   */
  private int xmlComments = 0;
  private SchemaFileList schemaFiles = new SchemaFileList();

  /**
   * The initial reader is built with its own defaults, not through setMode, so the stored flags
   * reach it only through later setter calls.
   */
  private SegmentReader reader = new X12SegmentReader();

  public X12ParserSettings(Object parent) {
    super(parent);
  }

  public String getReaderName() {
    return reader.getName();
  }

  public int getMode() { return mode; }
  /**
   * Each mode from 0 to 7 builds a new reader and drops the old one, together with anything set on
   * it directly, such as a segment stream; any other number is stored but the previous reader
   * stays. Only modes 0, 2 and 6 receive the separator and delimiter flags, and modes 3, 4, 5 and
   * 7 receive none of the stored flags.
   */
  public void setMode(int mode) {
    this.mode = mode;
    switch (this.mode){
      case 0:
        reader = new X12SegmentReader(isa11RepetitionSeparator);
        ((X12SegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
        reader.setCheckIsaQualifiers(checkIsaQualifiers);
        ((X12SegmentReader)reader).setAllowGs6DigitsDate(x12AllowGs6DigitsDate);
        break;
      case 1:
        reader = new SimpleSegmentReader();
        reader.setCheckIsaQualifiers(checkIsaQualifiers);
        break;
      case 2:
        reader = new XmlSegmentReader(isa11RepetitionSeparator);
        ((XmlSegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
        reader.setCheckIsaQualifiers(checkIsaQualifiers);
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
        // The JSON prefix and comment output are copied only here, so later changes reach a reader
        // only through another setMode(6).
        reader = new LoopSegmentReader();
        ((LoopSegmentReader)reader).setIsa11RepetitionSeparator(isa11RepetitionSeparator);
        ((LoopSegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
        ((LoopSegmentReader)reader).setJsonElementPrefix(jsonElementPrefix);
        ((LoopSegmentReader)reader).setOutputCommentsToJson(outputCommentsToJson);
        reader.setCheckIsaQualifiers(checkIsaQualifiers);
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
   * The cast chosen by mode matches the reader setMode built for that mode; in other modes the
   * flag is only stored for the next setMode.
   */
  public void setIsa11RepetitionSeparator(boolean isa11RepetitionSeparator) {
    this.isa11RepetitionSeparator = isa11RepetitionSeparator;
    if(mode == 0) ((X12SegmentReader)reader).setIsa11RepetitionSeparator(isa11RepetitionSeparator);
    if(mode == 2) ((XmlSegmentReader)reader).setIsa11RepetitionSeparator(isa11RepetitionSeparator);
    if(mode == 6) ((LoopSegmentReader)reader).setIsa11RepetitionSeparator(isa11RepetitionSeparator);
  }

  public boolean isAllowSpaceCharAsComponentDelimiter() {
    return allowSpaceCharAsComponentDelimiter;
  }

  public void setAllowSpaceCharAsComponentDelimiter(boolean allowSpaceCharAsComponentDelimiter) {
    this.allowSpaceCharAsComponentDelimiter = allowSpaceCharAsComponentDelimiter;
    if(mode == 0) ((X12SegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
    if(mode == 2) ((XmlSegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
    if(mode == 6) ((LoopSegmentReader)reader).setAllowSpaceAsComponentDelimiter(allowSpaceCharAsComponentDelimiter);
  }

  public String getJsonElementPrefix() {
    return jsonElementPrefix;
  }

  /**
   * Only stored; a LoopSegmentReader receives it when setMode(6) next runs.
   */
  public void setJsonElementPrefix(String value) {
    this.jsonElementPrefix = value;
  }

  public boolean isCheckIsaQualifiers() {
    return checkIsaQualifiers;
  }

  /**
   * Unlike the other flag setters, this applies to any reader type, and it calls the reader only
   * when the reader's value differs.
   */
  public void setCheckIsaQualifiers(boolean checkIsaQualifiers) {
    this.checkIsaQualifiers = checkIsaQualifiers;
    if(reader != null && reader.isCheckIsaQualifiers() != this.checkIsaQualifiers) reader.setCheckIsaQualifiers(this.checkIsaQualifiers);
  }

  public boolean isX12AllowGs6DigitsDate() {
    return x12AllowGs6DigitsDate;
  }

  /**
   * Only mode 0 gets the value now; other modes keep it for a later setMode(0).
   */
  public void setX12AllowGs6DigitsDate(boolean x12AllowGs6DigitsDate) {
    this.x12AllowGs6DigitsDate = x12AllowGs6DigitsDate;
    if(mode == 0 && reader != null)
    {
      ((X12SegmentReader)reader).setAllowGs6DigitsDate(this.x12AllowGs6DigitsDate);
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

  /**
   * Only stored, like the JSON prefix; it reaches the reader on the next setMode(6).
   */
  public void setOutputCommentsToJson(boolean value) {
    this.outputCommentsToJson = value;
  }

  public SchemaFileList getSchemaFiles() { return schemaFiles; }
  public void setSchemaFiles(SchemaFileList value) { this.schemaFiles = value; }

  protected SegmentStream getSegmentStream() {
    return reader.getSegmentStream();
  }

  /**
   * Goes to whichever reader is current, so the stream has to be set after the mode is chosen.
   */
  protected void setSegmentStream(SegmentStream value) {
    reader.setSegmentStream(value);
  }

  protected SegmentReader getReader(){
    return reader;
  }


  /**
   * Handles one named setting per call. When sa.isGet() is true it returns the current value;
   * otherwise it stores the value and returns "". Unknown names go to the superclass. printSchemas
   * is read-only, AddSchemaFilename write-only, and ClearSchemaCache clears on both.
   */
  @Override
  protected String handleSetting(SettingAccessor sa)
          throws CipherException
  {
    if (sa.matches("XsdLoopIdentifier"))
    {
      if (sa.isGet())
        return loopIdentifier;
      loopIdentifier = sa.getValue();
    }
    else if (sa.matches("XsdRootElement"))
    {
      if (sa.isGet())
        return rootElement;
      rootElement = sa.getValue();
    }
    else if (sa.matches("ISA11IsRepetitionSeparator"))
    {
      // Boolean settings read back as "true" or "false" through string concatenation.
      if (sa.isGet())
        return this.isIsa11RepetitionSeparator()+"";
      this.setIsa11RepetitionSeparator(sa.getBoolean());
    }
    else if (sa.matches("AllowSpaceCharAsComponentDelimiter"))
    {
      if (sa.isGet())
        return this.isAllowSpaceCharAsComponentDelimiter()+"";
      this.setAllowSpaceCharAsComponentDelimiter(sa.getBoolean());
    }
    else if (sa.matches("CheckISAQualifiers"))
    {
      if (sa.isGet())
        return this.isCheckIsaQualifiers()+"";
      this.setCheckIsaQualifiers(sa.getBoolean());
    }
    else if (sa.matches("X12AllowGS6DigitsDate"))
    {
      if (sa.isGet())
        return this.isX12AllowGs6DigitsDate()+"";
      this.setX12AllowGs6DigitsDate(sa.getBoolean());
    }
    else if (sa.matches("printSchemas") && sa.isGet())
    {
      // A set of printSchemas fails this branch's test and falls through the remaining tests to
      // super.handleSetting.
      return buildSchemaPrintout();
    }
    else if (sa.matches("SchemaVersion"))
    {
      if (sa.isGet())
        return schemaVersion;
      schemaVersion = sa.getValue();
    }
    else if (sa.matches("SchemaType"))
    {
      if (sa.isGet())
        return schemaType;
      schemaType = sa.getValue();
    }
    else if (sa.matches("SchemaDictionaryFile"))
    {
      if (sa.isGet())
        return schemaDictionaryFile;
      schemaDictionaryFile = sa.getValue();
    }
    else if (sa.matches("AddSchemaFilename") && !sa.isGet())
    {
      // Each set appends one file name; a get of this name ends up in super.handleSetting.
      schemaFiles.add(sa.getValue());
    }
    else if (sa.matches("UseXMLComments"))
    {
      // Reads back "True" only for 1, so a stored 2 reads as "False".
      if (sa.isGet())
        return getXmlComments() == 1 ? "True" : "False";

      // Exactly "2" after trimming is stored as 2 through getInt; anything else goes through
      // getBoolean and is stored as 1 or 0.
      if(sa.getValue().trim().equals("2"))
        this.setXmlComments(sa.getInt());
      else
        this.setXmlComments(sa.getBoolean()?1:0);
    }
    else if (sa.matches("OutputCommentsToJSON"))
    {
      if(sa.isGet())
        return isOutputCommentsToJson()+"";
      this.setOutputCommentsToJson(sa.getBoolean());
    }
    else if (sa.matches("StrictSchemaValidation"))
    {
      if(sa.isGet())
        return this.getStrictness()+"";
      // The getter returns the number, not the text, e.g. setting "Fail" reads back "2".
      this.parseStrictness(sa.getValue());
    }
    else if (sa.matches("EDIStandard"))
    {
      if(sa.isGet())
        return this.getMode()+"";
      // Goes through setMode, so each set replaces the reader.
      this.setMode(sa.getInt());
    }
    else if (sa.matches("CacheJSONSchemas"))
    {
      if(sa.isGet())
        return JsonSchemaCache.enabled+"";
      // The flag is accessed through the class, so it affects every settings object; turning it
      // off also empties the cache.
      JsonSchemaCache.enabled = sa.getBoolean();
      if(!sa.getBoolean()) JsonSchemaCache.clear();
    }
    else if (sa.matches("ClearSchemaCache"))
    {
      JsonSchemaCache.clear();
    }
    else if (sa.matches("JSONElementPrefix"))
    {
      if (sa.isGet())
        return this.getJsonElementPrefix()+"";
      this.setJsonElementPrefix(sa.getValue());
    }
    else if (sa.matches("EDIStandard"))
    {
      if(sa.isGet())
        return this.getMode()+"";
      this.setMode(sa.getInt());
    }
    else
    {
      return super.handleSetting(sa);
    }
    // Each handled set, and ClearSchemaCache, returns the empty string.
    return "";
  }

  /**
   * Strictness 1 passes the problem to onValidationWarning, 2 throws CipherException 1099 carrying the xpath, and
   * any other value ignores it.
   */
  @Override
  public void reportValidationProblem(int ordinalPosition, String Xpath, int errCode, String message, String segmentID, String elementID, String value, int segmentPosition, int sourcePos, int lineNum)	{
    if(this.getStrictness() == 1)
    {
      onValidationWarning(ordinalPosition, Xpath, errCode, message, segmentID, elementID, value, segmentPosition, sourcePos, lineNum);
    }
    else if(this.getStrictness() == 2)
    {
      throw new CipherException(1099, Xpath);
    }
  }

  /**
   * Empty here, so strictness 1 drops the problem unless a subclass overrides this method.
   */
  public void onValidationWarning(int ordinalPosition, String Xpath, int errCode, String message, String segmentID, String elementID, String value, int segmentPosition, int sourcePos, int lineNum)	{
  }

  /**
   * Only SchemaFile entries are printed, each name on its own line with its top-level elements
   * indented 2, e.g. a file S with child E of min 0 and max 1 prints "S" then "  E[0,1]". A dashed
   * separator line precedes every entry after the first.
   */
  private String buildSchemaPrintout() {
    StringBuilder output = new StringBuilder();
    Vector officialSchemas = schemaFiles.getFiles();
    for(int i=0;i<officialSchemas.size();i++)
    {
      Object tmp = officialSchemas.get(i);
      if(tmp instanceof SchemaFile)
      {
        SchemaFile s = (SchemaFile)tmp;
        int indentLevel = 0;
        if(i>0) output.append("\r\n------------------------------------------\r\n");
        output.append(s.getName()).append("\r\n");
        indentLevel += 2;

        for(int j=0;j<s.getChildCount();j++)
        {
          Object t = s.getChild(j);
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
   * Recurses through child elements. An element prints "[NOT USED]" when isNotUsed() is true, otherwise
   * "[min,max]" occurrences.
   */
  private void appendElement(int indentLevel, SchemaElement e, StringBuilder output) {
    // Each nesting level adds 2 spaces, so a child of a top-level element is indented 4.
    for(int iLoop = 0; iLoop < indentLevel; iLoop++) output.append(" ");
    output.append(e.getName());
    if(e.isNotUsed())
    {
      output.append("[NOT USED]");
    }
    else
    {
      output.append("[").append(e.getMinOccurs()).append(",").append(e.getMaxOccurs()).append("]");
    }
    output.append("\r\n");
    indentLevel += 2;
    for(int iLoop = 0; iLoop < e.getChildCount(); iLoop++)
    {
      Object tmp = e.getChild(iLoop);
      if(tmp instanceof SchemaElement)
      {
        SchemaElement child = (SchemaElement)tmp;
        appendElement(indentLevel, child, output);
      }
    }
  }

  /**
   * Case-insensitive "Fail" or "2" gives 2, and "Warn" or "1" gives 1; any other text, "0"
   * included, gives 0. A null value throws NullPointerException.
   */
  private void parseStrictness(String value) {
    if(value.equalsIgnoreCase("Fail") || value.equals("2")) this.strictness = 2;
    else if(value.equalsIgnoreCase("Warn") || value.equals("1")) this.strictness = 1;
    else this.strictness = 0;
  }


  /**
   * Looks up or adds the file through schemaFiles with the current reader, so the result depends
   * on the mode active at the call.
   */
  SchemaFile getSchemaFile(String Name) {
    return schemaFiles.getOrAdd(getReader(),Name);
  }

  char readChar(SettingAccessor sa) throws CipherException
  {
    // The one-argument form rejects an empty value.
    return readChar(sa,false);
  }

  /**
   * A single character is returned as is, and an empty value returns char 0 only when allowNull is
   * true; anything else, e.g. "AB", throws CipherException code 0 naming the setting.
   */
  char readChar(SettingAccessor sa, boolean allowNull) throws CipherException
  {
    String val = sa.getValue();
    if (val.length() == 1)
    {
      return val.charAt(0);
    }
    if (allowNull && val.length() == 0)
    {
      return (char) 0;
    }
    throw new CipherException(0, "Invalid value for property: " + sa.getName());
  }

}
