/*
 * Serializable result row pairing a khata_no with a full_name, both null until set;
 * SearchByName8aResponse holds a list of these.
 */
package calsanix.com.saatbaara.models.mh;

import java.io.Serializable;

public class MH_Name_8a implements Serializable{

    private String khata_no;
    private String full_name;

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getKhata_no() {
        return khata_no;
    }

    public void setKhata_no(String khata_no) {
        this.khata_no = khata_no;
    }

}
