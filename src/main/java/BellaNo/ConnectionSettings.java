/*
 * Holds the settings for one database connection: host, user, catalog, schema, table, proxy flag
 * and password, plus a list of extra properties looked up by name through PropertyUtils. The
 * eight-argument constructor is the only one that assigns fields. The shorter constructors, the
 * copyWith factories and copy all route into it. The object has no setters, so a changed value
 * means building a new instance with copyWith or a constructor. The properties list is passed
 * along by reference in every path, so all instances derived from one object share it.
 */
package BellaNo;

import java.util.List;

public final class ConnectionSettings implements PropertiesHolder {
   private final String host;
   private final String userName;
   private final String catalogName;
   private final String schemaName;
   private final String tableName;
   private final String password;
   private final boolean useProxy;
   private final List<String> properties;

   public ConnectionSettings(String host, String userName, String catalogName, String schemaName, String password, List<String> properties) {
      // Delegates to the full constructor with the proxy flag fixed to false.
      this(host, userName, catalogName, catalogName, schemaName, false, password, properties);
   }

   public ConnectionSettings(String host, String userName, String catalogName, String schemaName, boolean useProxy, String password, List<String> properties) {
      // Same delegation as the constructor above, but keeps the caller's proxy flag.
      this(host, userName, catalogName, catalogName, schemaName, useProxy, password, properties);
   }

   /**
    * The properties list is stored by reference, so later changes to that list show up in
    * getPropertyValue and getPropertyNames.
    */
   public ConnectionSettings(String host, String userName, String catalogName, String schemaName, String tableName, boolean useProxy, String password, List<String> properties) {
      this.host = host;
      this.userName = userName;
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.tableName = tableName;
      this.useProxy = useProxy;
      this.password = password;
      this.properties = properties;
   }

   /**
    * Builds new settings from the given connection values, reusing the properties list of cs
    * rather than taking a new one.
    */
   public static ConnectionSettings copyWith(ConnectionSettings cs, String host, String userName, String catalogName, String schemaName, boolean useProxy, String password) {
      return new ConnectionSettings(host, userName, catalogName, cs.schemaName, schemaName, useProxy, password, cs.properties);
   }

   /**
    * Every name here comes from the arguments; only the properties list is taken from cs.
    */
   public static ConnectionSettings copyWith(ConnectionSettings cs, String host, String userName, String catalogName, String tableName, String schemaName, boolean useProxy, String password) {
      return new ConnectionSettings(host, userName, catalogName, schemaName, tableName, useProxy, password, cs.properties);
   }

   public String getHost() {
      return this.host;
   }

   public String getUserName() {
      return this.userName;
   }

   public String getCatalogName() {
      return this.catalogName;
   }

   public String getSchemaName() {
      return this.schemaName;
   }

   public String getTableName() {
      return this.tableName;
   }

   public boolean isUseProxy() {
      return this.useProxy;
   }

   public String getPassword() {
      return this.password;
   }

   @Override
   public String getPropertyValue(String name) {
      // Name lookup is handed entirely to PropertyUtils over the stored list.
      return PropertyUtils.getValue(this.properties, name);
   }

   @Override
   public String[] getPropertyNames() {
      return PropertyUtils.getNames(this.properties);
   }

   /** Where warnings about this connection are logged. */
   public ConnectionHolder getConnectionHolder() {
      return LOG;
   }

   /**
    * A single static instance serves every settings object, so getConnectionHolder returns the
    * same holder whichever instance it is called on.
    */
   private static final ConnectionHolder LOG = new ConnectionHolder() {
   };

   /**
    * Shallow copy: every field, including the properties list reference, is shared with this
    * instance.
    */
   public ConnectionSettings copy() {
      return new ConnectionSettings(this.host, this.userName, this.catalogName, this.schemaName, this.tableName, this.useProxy, this.password, this.properties);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return this.copy();
   }
}
