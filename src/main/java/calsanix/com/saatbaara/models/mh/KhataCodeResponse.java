/*
 * Holds a list of MH8A_Khata entries in field d, null until setD runs.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class KhataCodeResponse {
    private ArrayList<MH8A_Khata> d;

    public ArrayList<MH8A_Khata> getD() {
        return d;
    }

    public void setD(ArrayList<MH8A_Khata> d) {
        this.d = d;
    }
}
