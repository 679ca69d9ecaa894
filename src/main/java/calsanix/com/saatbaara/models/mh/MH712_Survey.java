/*
 * Serializable bean with two independent String fields, snov and sno, each null until its setter
 * runs; no validation is done.
 */
package calsanix.com.saatbaara.models.mh;

import java.io.Serializable;

public class MH712_Survey implements Serializable{
    private String snov;
    private String sno;

    public String getSnov() {
        return snov;
    }

    public void setSnov(String snov) {
        this.snov = snov;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }
}
