/*
 * Holds MH_Name_8a rows in field d; getD hands back that list itself, null until set.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class SearchByName8aResponse {
   private ArrayList<MH_Name_8a> d;

    public ArrayList<MH_Name_8a> getD() {
        return d;
    }

    public void setD(ArrayList<MH_Name_8a> d) {
        this.d = d;
    }
}
