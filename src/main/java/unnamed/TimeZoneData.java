/*
 * Holds four time zone names and, at the same index, their abbreviations, such as Eastern with
 * EST.
 */
package unnamed;

public final class TimeZoneData {
    public static final String[] zoneNames = {
            "Eastern", "Central", "Mountain", "Pacific"
    };
    public static final String[] zoneAbbreviations = {
            "EST", "CST", "MST", "PST"
    };

    static {
        new Integer(6001);
        new Integer(6002);
        new Integer(6003);
        new Integer(6004);
        new Integer(6005);
        new Integer(6006);
        new Integer(6007);
    }
}
