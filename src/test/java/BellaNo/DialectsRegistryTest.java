package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The dialect picked for a driver name or URL. */
class DialectsRegistryTest {

    private static Class<?> pick(String driver) {
        return BaseDialect.forDriver(driver, new ConnectionInfo()).getClass();
    }

    @Test
    void picksTheDialectByDriverNameOrUrl() {
        assertEquals(ApacheKafkaDialect.class, pick("jdbc:ApacheKafka:BootstrapServers=localhost"));
        assertEquals(AvroConnection.class, pick("AVRO"));
        assertEquals(CsvDialect.class, pick("my.Csv.Driver"));
        assertEquals(SybaseDialect.class, pick("Sybase"));
        assertEquals(Dynamics365Dialect.class, pick("dynamics365"));
        assertEquals(DynamicsCrmDialect.class, pick("DynamicsCRM:Url=x"));
        // DynamicsCRM is matched as a case-sensitive prefix; unknown drivers get the generic base.
        assertEquals(BaseDialect.class, pick("dynamicscrm"));
        assertEquals(BaseDialect.class, pick("org.sqlite.JDBC"));
        assertEquals(BaseDialect.class, pick(null));
    }
}
