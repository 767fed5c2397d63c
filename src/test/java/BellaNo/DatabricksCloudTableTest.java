/*
 * Creates and drops a table through a session set to keep tables in an S3 bucket, and checks the
 * job scripts the workspace REST server receives. CREATE TABLE triggers one mount job and places
 * the table under the mount, and DROP triggers a second job that removes the table and its files.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * StoreTableInCloud (the bucket is mounted by a job when it is not, the table gets a
 * LOCATION under the mount) and DeleteDataOnDrop (DROP runs a job that removes the table's data).
 */
class DatabricksCloudTableTest {
    @Test
    void tableStoredUnderMountAndItsDataDroppedByJob() throws Exception {
        DatabricksServer server = new DatabricksServer(0, "dapi-test", false);
        WorkspaceRestServer rest = new WorkspaceRestServer(0, "dapi-test");
        // Sets the catalog name that the drop script writes into the table's full name.
        server.setCatalog("hive_metastore");
        try {
            DatabricksDataContext ctx = DatabricksSessionTest.open(server, "HTTPPath", "sql/protocolv1/o/1/0101-abc",
                    "RestEndpoint", "http://127.0.0.1:" + rest.getPort(), "StoreTableInCloud", "true", "CloudStorageType", "AWS S3",
                    "AWSAccessKey", "AKID", "AWSSecretKey", "se/cret", "AWSS3Bucket", "tables", "AWSRegion", "eu-west-1");
            DatabricksQueryTest.query(ctx, "CREATE TABLE kept (id INT, name STRING)");
            // After CREATE TABLE, only the mount job has run.
            assertEquals(1, rest.runs().size());
            String mount = rest.runs().get(0);
            // The secret contains a slash, and the mount URL uses encoded_secret_key rather than
            // the raw secret.
            assertTrue(mount.contains("dbutils.fs.mount(\"s3a://AKID:%s@tables\" % encoded_secret_key, \"/mnt/CloudStorage/AWSS3/tables\")"), mount);

            // The table exists in the server's default schema.
            try (Connection c = server.openDatabase(); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `default`.kept")) {
                assertTrue(rs.next());
            }
            DbResultSet described = DatabricksQueryTest.query(ctx, "DESCRIBE FORMATTED kept");
            String location = null;
            while (described.next()) if ("Location".equals(described.getObject(0))) location = (String) described.getObject(1);
            // The location is the mount path, then the table name and eight hex characters.
            assertTrue(location.matches("/mnt/CloudStorage/AWSS3/tables/kept_[0-9a-f]{8}"), location);

            DatabricksQueryTest.query(ctx, "DROP TABLE kept");
            assertEquals(2, rest.runs().size());
            // The script drops the table, then removes the _delta_log directory before the
            // location itself.
            assertEquals("spark.sql(\"DROP TABLE IF EXISTS `hive_metastore`.`default`.`kept`;\")\n"
                    + "dbutils.fs.rm('" + location + "/_delta_log',recurse=True);\n"
                    + "dbutils.fs.rm('" + location + "',recurse=True);\n", rest.runs().get(1));
            try (java.util.stream.Stream<java.nio.file.Path> left = java.nio.file.Files.list(rest.localFile("/FileStore/uploads"))) {
                assertFalse(left.findAny().isPresent(), "the drop script is deleted");
            }
            ctx.disconnect();
        } finally {
            server.stop();
            rest.stop();
        }
    }
}
