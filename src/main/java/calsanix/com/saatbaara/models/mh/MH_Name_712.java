/*
 * Serializable result row for a name search, tying a fullname to a khata_no and a surveypins
 * String; SearchByName712Response holds a list of these.
 */
package calsanix.com.saatbaara.models.mh;

import java.io.Serializable;

public class MH_Name_712 implements Serializable{

    private String fullname;
    private String khata_no;
    /**
     * Kept as one String; this class does no splitting of it into separate entries.
     */
    private String surveypins;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getKhata_no() {
        return khata_no;
    }

    public void setKhata_no(String khata_no) {
        this.khata_no = khata_no;
    }

    public String getSurveypins() {
        return surveypins;
    }

    public void setSurveypins(String surveypins) {
        this.surveypins = surveypins;
    }

}
