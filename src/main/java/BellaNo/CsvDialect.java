/*
 * A connection dialect for a CSV driver: it reports a fixed dialect name and turns on a keyword
 * list in the options inherited from ConnectionBase.
 */
package BellaNo;

public class CsvDialect extends ConnectionBase {

	  public CsvDialect(ConnectionSettings connectionStringProcessor) {
		    super(connectionStringProcessor);
	  }
	  
	  /**
	   * A case-insensitive substring test for "csv": for example "org.x.CsvDriver" returns true,
	   * and null or empty returns false.
	   */
	  public static boolean isCsvDriver(String driver) {
	    if (!StringUtils.isEmpty(driver)) {
	      return StringUtils.containsIgnoreCase(driver, "csv") || StringUtils.containsIgnoreCase(driver, "cdata.jdbc.csv.CSVDriver");
	    }
	    return false;
	  }

	  @Override
	  public DriverConfig getOptions() {
	    // Starts from the base options and only overrides the keyword settings.
	    DriverConfig options = super.getOptions();
	    options.keywordsEnabled = true;
	    options.keywords = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
	    return options;
	  }
	  
	  @Override
	  public String getDialectName() {
		return DRIVER_NAME;
	  }
	  
	  private static final String DRIVER_NAME = "CDataCSV";
}
