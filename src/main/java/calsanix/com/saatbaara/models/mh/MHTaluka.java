/*
 * Bean pairing an int talukacode with a dtname String; unlike the survey and khata beans it is not
 * Serializable, and talukacode defaults to 0.
 */
package calsanix.com.saatbaara.models.mh;

public class MHTaluka {
    private int talukacode;
    private String dtname;

    public int getTalukacode() {
        return talukacode;
    }

    public void setTalukacode(int talukacode) {
        this.talukacode = talukacode;
    }

    public String getDtname() {
        return dtname;
    }

    public void setDtname(String dtname) {
        this.dtname = dtname;
    }
}
