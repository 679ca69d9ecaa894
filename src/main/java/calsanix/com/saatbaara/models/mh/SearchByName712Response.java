/*
 * Wraps a list of MH_Name_712 rows in field d; getD returns that same list, not a copy.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class SearchByName712Response {
    private ArrayList<MH_Name_712> d;

    public ArrayList<MH_Name_712> getD() {
        return d;
    }

    public void setD(ArrayList<MH_Name_712> d) {
        this.d = d;
    }
}
