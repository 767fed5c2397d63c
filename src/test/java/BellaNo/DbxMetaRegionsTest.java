/*
 * Checks AwsRegions lookups in both directions. Region ids map to S3 endpoint hosts regardless of
 * case, and region ids or endpoint hosts map to upper-case region names. An empty id resolves to
 * the default name. An unknown id gives null or a ColumnException, depending on the boolean flag.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DbxMetaRegionsTest {
    @Test
    void knownRegionGivesEndpointAndName() throws Exception {
        assertEquals("s3.eu-west-1.amazonaws.com", AwsRegions.getEndpoint("EU-WEST-1", true));
        assertEquals("s3.cn-north-1.amazonaws.com.cn", AwsRegions.getEndpoint("cn-north-1", false));
        assertEquals("IRELAND", AwsRegions.getRegionName("eu-west-1"));
        assertEquals("IRELAND", AwsRegions.getRegionName("s3.eu-west-1.amazonaws.com"));
        assertEquals("NORTHERNVIRGINIA", AwsRegions.getRegionName(""));
    }

    @Test
    void unknownRegionIsNullOrAnErrorListingTheIds() throws Exception {
        assertNull(AwsRegions.getEndpoint("mars-north-1", false));
        ColumnException e = assertThrows(ColumnException.class, () -> AwsRegions.getEndpoint("mars-north-1", true));
        // Only the start of the message is checked, so ids after the first three may change order
        // or grow in number without breaking this assertion.
        assertTrue(e.getMessage().startsWith("Unknown region [mars-north-1], please select one of the following: [us-east-2, us-east-1, external-1,"), e.getMessage());
        assertThrows(ColumnException.class, () -> AwsRegions.getRegionName("mars-north-1"));
    }
}
