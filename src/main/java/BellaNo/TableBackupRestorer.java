/*
 * Backs up a table by renaming it to a backup name, and restores it by dropping the live table and
 * renaming the backup back. The state field gates each step. backup acts only in state 1 and moves
 * to state 2; restore acts only in state 2 and returns to state 1. In any other state either call
 * does nothing. Each step runs in its own transaction, which is rolled back and rethrown on
 * failure, and the connection's auto-commit mode is restored afterwards.
 */
package BellaNo;

class TableBackupRestorer extends BackupRestorer {
   private boolean keepSource;

   public TableBackupRestorer(Context context, boolean useIgnore, ConnectionHolder connections) {
      super(context, useIgnore, connections);
      // The useIgnore flag is also kept here and passed to every begin, commit and rollback call.
      this.keepSource = useIgnore;
   }

   @Override
   public void backup(TableName tableName) throws Exception {
      if (this.isState(1)) {
         TableName backupTableName = this.getBackupTableName(tableName);
         // Saved before the transaction starts, so the finally block can restore auto-commit
         // however the method exits.
         boolean originalAutoCommit = this.connection.isAutoCommit();

         try {
            SqlTableUtils.beginTransaction(this.connection, true, this.keepSource, this.logger);

            try {
               // A leftover backup table is dropped first. A failed drop is only logged and the
               // rename is still attempted, whereas a failed rename aborts the step.
               SqlTableUtils.dropTable(this.connection, backupTableName);
            } catch (Exception e) {
               if (this.logger != null) {
                  this.logger.log(5, Messages.BACKUP_SOURCE.forName(this.connection.getDriverName()), "Unable to drop the table '{0}' for backup. Error: {1}", backupTableName.getQualifiedName(), Strings.errorMessage(e));
               }
            }

            try {
               SqlTableUtils.alterTable(this.connection, tableName, backupTableName);
            } catch (Exception e) {
               if (this.logger != null) {
                  this.logger.log(2, "[Insert Temporary Table Mode]" + Messages.BACKUP_SOURCE.forName(this.connection.getDriverName()), "Unable to rename the table '{0}' for backup. Error: {1}", tableName.getQualifiedName(), Strings.errorMessage(e));
               }

               throw e;
            }

            SqlTableUtils.commitTransaction(this.connection, true, this.keepSource, this.logger);
            // Set after the commit: a failed commit rolls the rename back, so the state stays.
            this.state = 2;
         } catch (Exception e) {
            SqlTableUtils.rollbackTransaction(this.connection, true, this.keepSource, this.logger, e);
            throw e;
         } finally {
            SqlTableUtils.setAutoCommit(this.connection, originalAutoCommit);
         }

      }
   }

   @Override
   public void restore(TableName tableName) throws Exception {
      if (this.isState(2)) {
         boolean originalAutoCommit = this.connection.isAutoCommit();

         try {
            SqlTableUtils.beginTransaction(this.connection, true, this.keepSource, this.logger);

            try {
               // Unlike in backup, a failed drop here aborts the restore, so the backup table is
               // not renamed onto a live table that is still present.
               SqlTableUtils.dropTable(this.connection, tableName);
            } catch (Exception e) {
               if (this.logger != null) {
                  this.logger.log(5, Messages.BACKUP_SOURCE.forName(this.connection.getDriverName()), "Unable to drop the table '{0}' for restoration. Error: {1}", tableName.getQualifiedName(), Strings.errorMessage(e));
               }

               throw e;
            }

            TableName backupTableName = this.getBackupTableName(tableName);

            try {
               SqlTableUtils.alterTable(this.connection, backupTableName, tableName);
            } catch (Exception e) {
               if (this.logger != null) {
                  this.logger.log(2, Messages.BACKUP_SOURCE.forName(this.connection.getDriverName()), "Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", tableName.getQualifiedName(), Strings.errorMessage(e));
               }

               throw e;
            }

            SqlTableUtils.commitTransaction(this.connection, true, this.keepSource, this.logger);
            // Only a committed restore returns the state to 1, which allows another backup.
            this.state = 1;
         } catch (Exception e) {
            SqlTableUtils.rollbackTransaction(this.connection, true, this.keepSource, this.logger, e);
            throw e;
         } finally {
            SqlTableUtils.setAutoCommit(this.connection, originalAutoCommit);
         }

      }
   }
}
