package calsanix.com.saatbaara.models.mh;

/**
 * One revenue division, read with Gson from the records API or from R.string.mh_zone.
 */
public class MHZone {
    private int id;
    private String zoneName;
    private String zoneDetails;
    private String zoneNameEnglish;

    public int getId() {
        return id;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getZoneDetails() {
        return zoneDetails;
    }

    public String getZoneNameEnglish() {
        return zoneNameEnglish;
    }
}
