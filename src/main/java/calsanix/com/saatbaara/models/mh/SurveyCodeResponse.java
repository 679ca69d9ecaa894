/*
 * Holds MH712_Survey entries in field d, returned as-is by getD and null until set.
 */
package calsanix.com.saatbaara.models.mh;

import java.util.ArrayList;

public class SurveyCodeResponse {
    private ArrayList<MH712_Survey> d;

    public ArrayList<MH712_Survey> getD() {
        return d;
    }

    public void setD(ArrayList<MH712_Survey> d) {
        this.d = d;
    }

}
