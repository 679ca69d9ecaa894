/*
 * Stores saved search results in one SQLite table, MH_SAVED_SEARCHES, and reads them back as
 * MHDbContent objects. A caller builds a DbOperation, calls Open to create or open the database
 * through the nested DBHelper, then uses the insert, update, delete and read methods, and calls
 * close when done; every method other than the constructor and Open needs ourDatabase, which only
 * Open assigns. Rows are treated as unique by five values, district id, taluka id, village id,
 * number and type, a rule kept in code rather than by a table constraint.
 */
package calsanix.com.saatbaara.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import calsanix.com.saatbaara.R;
import calsanix.com.saatbaara.models.mh.MHDbContent;

import java.util.ArrayList;

public class DbOperation {
    /**
     * Column names, used both to build the CREATE TABLE statement and as keys in every query and
     * ContentValues below.
     */
    public static String DISTRICT_ID = "DISTRICT_ID";
    public static String TALUKA_ID = "TALUKA_ID";
    public static String VILLAGE_ID = "VILLAGE_ID";

    public static String DISTRICT_NAME = "DISTRICT_NAME";
    public static String TALUKA_NAME = "TALUKA_NAME";
    public static String VILLAGE_NAME = "VILLAGE_NAME";

    public static String NO = "NO";
    public static String CHOSEN_NAME = "CHOSEN_NAME";
    public static String CONTENT = "CONTENT";
    public static String OPT = "OPT";
    public static String TYPE = "TYPE";
    public static String REGION = "REGION";

    private static final String DATABASE_NAME = "_SAATBAARA_";
    private static final String DATABASE_TABLE1 = "MH_SAVED_SEARCHES";
    /**
     * Passed to DBHelper; onCreate runs only when the database file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;
    private DBHelper ourHelper;
    private final Context ourcontext;
    private SQLiteDatabase ourDatabase;

    public DbOperation(Context c) {
        ourcontext = c;
    }

    /**
     * Must run before any other method; getWritableDatabase creates the file and calls onCreate on
     * first use. Returns this so calls can be chained.
     */
    public DbOperation Open() throws SQLException {
        ourHelper = new DBHelper(ourcontext);
        ourDatabase = ourHelper.getWritableDatabase();
        ourHelper.onUpgrade(ourDatabase, 1, 2);
        return this;
    }

    public void close() {
        ourHelper.close();
        ourDatabase.close();
    }

    public void insertIntoSavedDb(String districtId, String talukaId, String villageId, String districtName, String talukaName,
                                  String villageName, String no, String chosenName, String type, String opt, String content,
                                  String region) {

        ContentValues cv = new ContentValues();
        cv.put(DISTRICT_ID, districtId);
        cv.put(TALUKA_ID, talukaId);
        cv.put(VILLAGE_ID, villageId);
        cv.put(DISTRICT_NAME, districtName);
        cv.put(TALUKA_NAME, talukaName);
        cv.put(VILLAGE_NAME, villageName);
        cv.put(NO, no);
        cv.put(CHOSEN_NAME, chosenName);
        cv.put(TYPE, type);
        cv.put(OPT, opt);
        cv.put(CONTENT, content);
        cv.put(REGION, region);

        // Acts as an upsert on the five key columns: a match is deleted and the new values
        // inserted, so the table keeps one row per key and the latest content wins. Keys pass
        // through String.valueOf, so a null key becomes the text "null", never equals a stored
        // NULL, and gives a new row each time.
        if (!isDataAlreadyPresent(districtId, talukaId, villageId, no, type)) {
            ourDatabase.insert(DATABASE_TABLE1, null, cv);
        } else {
            String where = DISTRICT_ID + " = ? AND " + TALUKA_ID + " = ? AND " + VILLAGE_ID + " = ? AND "
                    + NO + " = ? AND " + TYPE + " = ?";
            String[] whereArgs = new String[]{String.valueOf(districtId), String.valueOf(talukaId),
                    String.valueOf(villageId), String.valueOf(no), String.valueOf(type)};
            // Delete removes every matching row, so any earlier duplicates are cleared too before
            // the single insert.
            ourDatabase.delete(DATABASE_TABLE1, where, whereArgs);
            ourDatabase.insert(DATABASE_TABLE1, null, cv);
        }
    }

    /**
     * Rewrites rows whose TYPE is the literal '712' or '8a' to the text of the seven_twlwve or
     * eight_a string resource; for example a row with TYPE '712' ends up holding the seven_twlwve
     * text, while rows with any other TYPE are left alone.
     */
    public void updateType() {
        ContentValues cv = new ContentValues();
        cv.put(TYPE, ourcontext.getString(R.string.seven_twlwve));
        String twelve = TYPE + " = '712'";
        ourDatabase.update(DATABASE_TABLE1, cv, twelve, null);
        ContentValues cv1 = new ContentValues();
        cv1.put(TYPE, ourcontext.getString(R.string.eight_a));
        String eightA = TYPE + " = '8a'";
        ourDatabase.update(DATABASE_TABLE1, cv1, eightA, null);
    }

    private boolean isDataAlreadyPresent(String districtId, String talukaId, String villageId, String no, String type) {

        String where = DISTRICT_ID + " = ? AND " + TALUKA_ID + " = ? AND " + VILLAGE_ID + " = ? AND "
                + NO + " = ? AND " + TYPE + " = ?";
        String[] whereArgs = new String[]{String.valueOf(districtId), String.valueOf(talukaId),
                String.valueOf(villageId), String.valueOf(no), String.valueOf(type)};
        // Only one column is fetched since only the row count matters.
        String columns[] = new String[]{DISTRICT_ID};
        Cursor cursor = ourDatabase.query(DATABASE_TABLE1, columns, where, whereArgs,
                null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Any count above zero means a row with the same five key values exists.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public boolean deleteSaved(String districtId, String talukaId, String villageId, String no, String type) {
        String where = DISTRICT_ID + " = ? AND " + TALUKA_ID + " = ? AND " + VILLAGE_ID + " = ? AND "
                + NO + " = ? AND " + TYPE + " = ?";
        String[] whereArgs = new String[]{String.valueOf(districtId), String.valueOf(talukaId),
                String.valueOf(villageId), String.valueOf(no), String.valueOf(type)};
        // True only when at least one row was removed; null keys match nothing, since they become
        // the text "null".
        return ourDatabase.delete(DATABASE_TABLE1, where, whereArgs) > 0;
    }

    /**
     * Reads every row with no filter or ORDER BY, so order is whatever SQLite returns; an empty
     * table gives an empty list, never null.
     */
    public ArrayList<MHDbContent> getContent() {
        ArrayList<MHDbContent> contents = new ArrayList<>();
        String columns[] = new String[]{
                DISTRICT_ID,
                TALUKA_ID,
                VILLAGE_ID,
                DISTRICT_NAME,
                TALUKA_NAME,
                VILLAGE_NAME,
                CHOSEN_NAME,
                NO,
                TYPE,
                OPT,
                CONTENT,
                REGION
        };
        Cursor c = ourDatabase.query(DATABASE_TABLE1, columns, null, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                while (!c.isAfterLast()) {
                    MHDbContent content = new MHDbContent();
                    // Column indexes are looked up by name for each row, so the order of the
                    // columns array does not matter.
                    content.setDistrictId(c.getString(c.getColumnIndex(DISTRICT_ID)));
                    content.setTalukaId(c.getString(c.getColumnIndex(TALUKA_ID)));
                    content.setVillageId(c.getString(c.getColumnIndex(VILLAGE_ID)));
                    content.setDistrictName(c.getString(c.getColumnIndex(DISTRICT_NAME)));
                    content.setTalukaName(c.getString(c.getColumnIndex(TALUKA_NAME)));
                    content.setVillageName(c.getString(c.getColumnIndex(VILLAGE_NAME)));
                    content.setChosenName(c.getString(c.getColumnIndex(CHOSEN_NAME)));
                    content.setNo(c.getString(c.getColumnIndex(NO)));
                    content.setType(c.getString(c.getColumnIndex(TYPE)));
                    content.setContent(c.getString(c.getColumnIndex(CONTENT)));
                    content.setOpt(c.getString(c.getColumnIndex(OPT)));
                    content.setRegion(c.getString(c.getColumnIndex(REGION)));

                    contents.add(content);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return contents;
    }

    /**
     * Opens the database file named by DATABASE_NAME and creates the table on first open.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) throws SQLException {
            // All columns are TEXT with no key or unique constraint; duplicate handling lives in
            // insertIntoSavedDb.
            db.execSQL("CREATE TABLE " + DATABASE_TABLE1 + "("
                    + DISTRICT_ID + " TEXT , "
                    + TALUKA_ID + " TEXT , "
                    + VILLAGE_ID + " TEXT , "
                    + DISTRICT_NAME + " TEXT , "
                    + TALUKA_NAME + " TEXT , "
                    + VILLAGE_NAME + " TEXT , "
                    + CHOSEN_NAME + " TEXT , "
                    + TYPE + " TEXT , "
                    + NO + " TEXT , "
                    + OPT + "  TEXT , "
                    + CONTENT + " TEXT , "
                    + REGION + " TEXT "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
