/*
 * Supplies the MariaDB JDBC driver class name to the DriverProvider machinery; createProvider
 * returns a fresh instance of this same provider.
 */
package BellaNo;

class MariaDbDriverProvider extends DriverProvider {
   @Override
   public String getDriverClassName() {
      return "org.mariadb.jdbc.Driver";
   }

   @Override
   protected DriverLoader createProvider() {
      return new MariaDbDriverProvider();
   }
}
