/*
 * Checks DbOperation's saved-record table on the test application's database. Saving again under
 * the same village, number and type replaces the row. deleteSaved reports whether a row was
 * removed. updateType rewrites old spellings of the type. rows flattens each saved entry into
 * "village number type content" for comparison.
 */
package calsanix.com.saatbaara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import calsanix.com.saatbaara.models.mh.MHDbContent;

@RunWith(RobolectricTestRunner.class)
public class DbOperationTest {
    /**
     * getContent returns every saved row; each row is turned into one string so that assertions
     * can use list equality and contains.
     */
    private static List<String> rows(DbOperation db) {
        List<String> rows = new ArrayList<>();
        for (MHDbContent c : db.getContent()) {
            rows.add(c.getVillageId() + " " + c.getNo() + " " + c.getType() + " " + c.getContent());
        }
        return rows;
    }

    private static void save(DbOperation db, String villageId, String no, String type, String content) {
        // Only the village id, number, type and content vary between saves; district, taluka and
        // the names stay fixed.
        db.insertIntoSavedDb("8", "1", villageId, "Pune", "Haveli", "Wagholi", no, "31/1", type, "", content, "");
    }

    @Test
    public void theSameKeyReplacesItsRowAndDeleteRemovesIt() {
        DbOperation db = new DbOperation(RuntimeEnvironment.getApplication()).Open();
        save(db, "272101", "3101", "7/12", "old");
        save(db, "272101", "3101", "7/12", "new");
        save(db, "272101", "3101", "8A", "khata");
        save(db, "272102", "3101", "7/12", "other village");
        // Four saves leave three rows, because the second 7/12 save for 272101 and 3101 replaced
        // the first one.
        assertEquals(3, rows(db).size());
        assertTrue(rows(db).contains("272101 3101 7/12 new"));
        assertTrue(db.deleteSaved("8", "1", "272101", "3101", "7/12"));
        // Deleting the same key a second time returns false, since the row is already gone.
        assertFalse(db.deleteSaved("8", "1", "272101", "3101", "7/12"));
        assertEquals(2, rows(db).size());
        db.close();
    }

    @Test
    public void updateTypeRewritesTheOldTypes() {
        DbOperation db = new DbOperation(RuntimeEnvironment.getApplication()).Open();
        save(db, "272101", "3101", "712", "a");
        save(db, "272101", "301", "8a", "b");
        save(db, "272101", "302", "other", "c");
        // updateType turns "712" into "7/12" and "8a" into "8A", and leaves any other type as it
        // is.
        db.updateType();
        List<String> rows = rows(db);
        assertTrue(rows.toString(), rows.contains("272101 3101 7/12 a") && rows.contains("272101 301 8A b")
                && rows.contains("272101 302 other c"));
        db.close();
    }
}
