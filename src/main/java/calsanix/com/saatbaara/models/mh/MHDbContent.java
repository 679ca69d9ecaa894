/*
 * Plain holder for one saved record. ResultDisplay writes these values through insertIntoSavedDb,
 * and DbOperation.getContent returns the rows as a list of these objects. The saved-list adapter
 * and the tests read that list.
 */
package calsanix.com.saatbaara.models.mh;

/**
 * One saved search row of DbOperation; every column is text.
 */
public class MHDbContent {
    /**
     * Together with no and type, the three ids are the key that deleteSaved matches on; the three
     * names are display text only.
     */
    private String districtId;
    private String talukaId;
    private String villageId;
    private String districtName;
    private String talukaName;
    private String villageName;
    /**
     * The number that was searched, e.g. "3101" in the tests.
     */
    private String no;
    /**
     * The entry the user picked, either a survey number such as "31/1" or an owner name, shown as
     * the row's last text in the saved list.
     */
    private String chosenName;
    /**
     * The record kind; "712" and "7/12" both mean 7/12, and "8a" and "8A" both mean 8A, to the
     * saved list.
     */
    private String type;
    /**
     * "Name" for a search by name; when empty or null, the saved list labels the row by its type
     * instead.
     */
    private String opt;
    /**
     * The whole HTML page of the record, which ResultDisplay shows again without any network.
     */
    private String content;
    /**
     * Filled from CommonData.Maharashtra.region when ResultDisplay saves a record.
     */
    private String region;

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getTalukaId() {
        return talukaId;
    }

    public void setTalukaId(String talukaId) {
        this.talukaId = talukaId;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getTalukaName() {
        return talukaName;
    }

    public void setTalukaName(String talukaName) {
        this.talukaName = talukaName;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getChosenName() {
        return chosenName;
    }

    public void setChosenName(String chosenName) {
        this.chosenName = chosenName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
