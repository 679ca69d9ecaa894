/*
 * Serializable bean with a single khata_no String, the element type of the list in
 * KhataCodeResponse.
 */
package calsanix.com.saatbaara.models.mh;

import java.io.Serializable;

public class MH8A_Khata implements Serializable{
    private String khata_no;

    public String getKhata_no() {
        return khata_no;
    }

    public void setKhata_no(String khata_no) {
        this.khata_no = khata_no;
    }
}
