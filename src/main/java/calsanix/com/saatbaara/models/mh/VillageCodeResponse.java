/*
 * Holds MHVillage entries in package-private field d, returned uncopied by getD.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class VillageCodeResponse {
    ArrayList<MHVillage> d;

    public ArrayList<MHVillage> getD() {
        return d;
    }

    public void setD(ArrayList<MHVillage> d) {
        this.d = d;
    }

}
