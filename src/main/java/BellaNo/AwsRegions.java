/*
 * Keeps a fixed, ordered table of regions, filled once by the static initializer, and answers
 * lookups against it. getEndpoint maps a region id to its endpoint, and getRegionName maps an id
 * or an endpoint to the region name. Both scan the list in insertion order, compare without case
 * and return the first match. When a lookup fails with an error, buildRegionList supplies every
 * id, comma-separated, for the message.
 */
package BellaNo;

import java.util.ArrayList;

/**
 * A helper class with the list of all AWS regions and their endpoints.
 */
public class AwsRegions {

	/**
	 * Default region.
	 */
	public static final AwsRegion DEFAULT_REGION;

	/**
	 * A list of all known AWS regions.
	 */
	public static final ArrayList<AwsRegion> REGIONS;

	static {
        REGIONS = new ArrayList<>();
 	    REGIONS.add(new AwsRegion("us-east-2" , "OHIO", "amazonaws", "com"));
        // DEFAULT_REGION is assigned inside the add call, so the default is the same object as the
        // second list entry; the final field must be set exactly once in this block.
        REGIONS.add(DEFAULT_REGION = new AwsRegion("us-east-1" , "NORTHERNVIRGINIA", "amazonaws", "com"));
 	    // This id shares the name of the default entry, so getRegionName returns the same name for
 	    // either id.
 	    REGIONS.add(new AwsRegion("external-1" , "NORTHERNVIRGINIA", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("us-west-2" , "OREGON", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("af-south-1" , "CAPETOWN", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-east-1" , "HONGKONG", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-south-2" , "HYDERABAD", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-southeast-3" , "JAKARTA", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-southeast-4" , "MELBOURNE", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-south-1" , "MUMBAI", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-northeast-3" , "OSAKA-LOCAL", "amazonaws", "com"));
 	    // Two entries share this id and lookups stop at the first, so a lookup by id returns
 	    // OSAKA-LOCAL and never this entry.
 	    REGIONS.add(new AwsRegion("ap-northeast-3" , "OSAKA", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-northeast-2" , "SEOUL", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-southeast-1" , "SINGAPORE", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-southeast-2" , "SYDNEY", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ap-northeast-1" , "TOKYO", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ca-central-1" , "CENTRAL", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("ca-west-1" , "CALGARY", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-central-1" , "FRANKFURT", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-west-1" , "IRELAND", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-west-2" , "LONDON", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-south-1" , "MILAN", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-west-3" , "PARIS", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-south-2" , "SPAIN", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-north-1" , "STOCKHOLM", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("eu-central-2" , "ZURICH", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("il-central-1" , "TELAVIV", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("me-south-1" , "BAHRAIN", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("me-central-1" , "UAE", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("sa-east-1" , "SAOPAULO", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("us-gov-east-1" , "GOVCLOUDEAST", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("us-gov-west-1" , "GOVCLOUDWEST", "amazonaws", "com"));
 	    REGIONS.add(new AwsRegion("cn-north-1" , "BEIJING", "amazonaws", "com.cn"));
 	    REGIONS.add(new AwsRegion("cn-northwest-1" , "NINGXIA", "amazonaws", "com.cn"));
 	    REGIONS.add(new AwsRegion("us-iso-east-1" , "ISOLATEDUSEAST", "c2s", "ic.gov"));
 	    REGIONS.add(new AwsRegion("us-isob-east-1" , "ISOLATEDUSEASTB", "sc2s", "sgov.gov"));
 	    REGIONS.add(new AwsRegion("us-iso-west-1" , "ISOLATEDUSWEST", "c2s", "ic.gov"));
	}

	/**
	 * Retrieves a region by its id and returns the endpoint.
	 *
     * @param required   whether to throw an exception if not found.
     * @param regionName the region id.
	 * @return the endpoint or null if not found and the region is not required.
	 */
	public static String getEndpoint(String regionName, boolean required) 
	    throws ColumnException {
       
		// Linear scan in list order with a case-insensitive id match, so "US-EAST-1" finds the
		// default entry.
		for (AwsRegion next : REGIONS) {
			if (Strings.equalsIgnoreCase(next.getId(), regionName)) {
				return next.getEndpoint();
			}
		}

		// With required false, an unknown id yields null instead of an error, and the caller has
		// to choose a fallback.
		if (required) {
            // A null id is shown as empty text in the message, and the valid ids come from
            // buildRegionList.
            throw ErrorFactory.create("", 
                ErrorFactory.format("Unknown region [{0}], please select one of the following: [{1}].", new Object[] {
                    Strings.valueOrDefault(regionName, ""), buildRegionList()
                }), new Object[0]);
		}

        return null;
	}

	/**
	 * Retrieves the region name for a region id or endpoint.
	 *
	 * @param regionName either the region id or endpoint.
	 * @return the region name.
	 */
	public static String getRegionName(String regionName) 
	    throws ColumnException {
       // Null or empty input means the default region, so a missing name raises no error.
       if (Strings.isNullOrEmpty(regionName)) {
       	  return DEFAULT_REGION.getName();
       }
       
	   for (AwsRegion next : REGIONS) {
		   // Either the endpoint or the id may match, and the endpoint is compared first on each
		   // entry.
		   if (Strings.equalsIgnoreCase(next.getEndpoint(), regionName) ||
		       Strings.equalsIgnoreCase(next.getId(), regionName)) {
               return next.getName();
		   }
	   }

       // Unlike getEndpoint, there is no optional mode here: any non-empty value that matches
       // nothing raises the error.
       throw ErrorFactory.create("", 
           ErrorFactory.format("Unknown region [{0}], please select one of the following: [{1}].", new Object[] {
              regionName, buildRegionList()
          }), new Object[0]);
	}
	
	/**
	 * Joins the ids in list order, e.g. "us-east-2, us-east-1, external-1, ...", and a repeated id
	 * such as ap-northeast-3 appears twice.
	 */
	private static String buildRegionList() {
        StringBuilder regionList = new StringBuilder();
		for (AwsRegion next : REGIONS) {
			// The separator goes before every id except the first, so the text has no trailing
			// comma.
			if (regionList.length() > 0) {
				regionList.append(", ");
			}
			regionList.append(next.getId());
		}
        return regionList.toString();
	}
	
}
