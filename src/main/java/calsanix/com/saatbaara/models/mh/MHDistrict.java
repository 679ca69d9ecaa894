package calsanix.com.saatbaara.models.mh;

import java.io.Serializable;

/**
 * One district; Serializable because the list travels to SecondScreen in a Bundle.
 */
public class MHDistrict implements Serializable {
    private int id;
    private String districtName;

    public int getId() {
        return id;
    }

    public String getDistrictName() {
        return districtName;
    }
}
