/*
 * Holds MHTaluka entries in a package-private field d, exposed through getD and setD.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class TalukaCodeResponse {
    ArrayList<MHTaluka> d;

    public ArrayList<MHTaluka> getD() {
        return d;
    }

    public void setD(ArrayList<MHTaluka> d) {
        this.d = d;
    }

}
