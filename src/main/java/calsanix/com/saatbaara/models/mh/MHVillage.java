/*
 * Bean pairing a ccode String with a village_name String, used as the element type of
 * VillageCodeResponse; it is not Serializable.
 */
package calsanix.com.saatbaara.models.mh;

public class MHVillage {
    private String ccode;
    private String village_name;

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getVillage_name() {
        return village_name;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }
}
