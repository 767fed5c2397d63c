package BellaNo;

/**
 * Fills a privilege record with default user-account values and then hands over to the base class
 * to build the result. The defaults allow any host and grant the reload, lock-tables and
 * replication privileges. Every other listed privilege is denied, and the account is neither
 * expired nor locked.
 */
final class UserPrivilegeDefaults extends UserPrivilegeBase {
    @Override
    public PrivilegeRecord defaults() throws Exception {
        put("Host", "%");
        put("Reload_priv", "Y");
        put("Shutdown_priv", "N");
        put("Process_priv", "N");
        put("File_priv", "N");
        put("References_priv", "N");
        put("Index_priv", "N");
        put("Super_priv", "N");
        put("Create_tmp_table_priv", "N");
        put("Lock_tables_priv", "Y");
        put("Repl_slave_priv", "Y");
        put("Repl_client_priv", "Y");
        put("Create_view_priv", "N");
        put("Create_routine_priv", "N");
        put("Alter_routine_priv", "N");
        put("Event_priv", "N");
        put("Trigger_priv", "N");
        // The four limit columns are stored as Integer values, not as "Y"/"N" strings.
        put("max_questions", Integer.valueOf(0));
        put("max_updates", Integer.valueOf(0));
        put("max_connections", Integer.valueOf(0));
        put("max_user_connections", Integer.valueOf(0));
        put("plugin", "mysql_native_password");
        put("password_expired", "N");
        put("account_locked", "N");
        put("Create_Tablespace_priv", "N");
        // The base class's defaults() runs only after all of these entries have been put.
        return super.defaults();
    }
}
