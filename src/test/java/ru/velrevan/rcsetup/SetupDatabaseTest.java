/*
 * Tests the app's SQLite setup store under Robolectric: schema upgrades from older database
 * versions, how a base setup and its dated revisions fold into one state, deletes that reach
 * revisions, comments and images, and the order and counts of the chassis and setup lists. Helpers
 * insert rows through the store's own methods and then read the raw tables with count queries to
 * check what stayed. The downgrade helper rewrites the database file's tables and version, so the
 * store's next open runs its upgrade path against that older state.
 */
package ru.velrevan.rcsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupDatabaseTest extends AppTest {

    /**
     * The application context that every getDatabase call in this class is given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every helper goes through this call, so each helper's database open happens after any
     * earlier downgrade has closed the file.
     */
    private SetupDatabase db() {
        return SetupDatabase.getDatabase(context);
    }

    /**
     * A negative parent makes a base setup titled "S" plus its date, e.g. date 1000 gives "S1000".
     * Any other parent makes an untitled revision of that setup. Only spur and pinion are set, and
     * a null leaves that field unset.
     */
    private int insertSetup(int chassis, int parent, long date, String spur, String pinion) {
        return setup(chassis, parent < 0 ? "S" + date : null, parent, date, s -> {
            s.setSpur(spur);
            s.setPinion(pinion);
        });
    }

    /**
     * Reads the first column of the first row, so the query must return a row, as count(*) always
     * does. Both the cursor and the raw database are closed before returning, so the next helper
     * call opens the file again.
     */
    private int count(String query) {
        SQLiteDatabase raw = db().getReadableDatabase();
        Cursor c = raw.rawQuery(query, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        raw.close();
        return n;
    }

    /** Makes the database file as an older version of the app left it: without the given tables. */
    private void downgrade(int version, String... tables) {
        // The order matters: the tables are dropped, the version is lowered and the file is
        // closed, so the next open sees the lower version and runs the store's upgrade.
        SQLiteDatabase raw = db().getWritableDatabase();
        for (String table : tables) raw.execSQL("DROP TABLE " + table);
        raw.setVersion(version);
        raw.close();
    }

    @Test
    public void openingVersion4DatabaseAddsImageAndNoteTablesAndKeepsData() {
        // The chassis is written before the downgrade, so the test can check that the upgrade from
        // version 4 keeps existing rows.
        int chassis = (int) db().insertChassis("Old buggy");
        downgrade(4, "image", "note");

        // Starting the main screen opens the database and runs the upgrade. The list's first entry
        // must still be the chassis written before the downgrade.
        MainActivity activity = start(MainActivity.class, null);
        assertEquals("Old buggy", ((ChassisList) ((android.widget.ListView) activity.findViewById(R.id.chassislist))
                .getAdapter()).getItemName(0));
        // The notes section and the setup images read the two new tables.
        assertEquals(activity.getString(R.string.addnewnote), db().getNotes(activity).getItemName(0));
        // An empty image list, read without error, shows that the image table exists again after
        // the upgrade.
        assertEquals(0, db().getImages(chassis, SetupDatabase.getImageDir(activity)).size());
    }

    @Test
    public void upgradeFrom5AddsNoteTableAndOlderVersionsStartEmpty() {
        // From version 5 only the note table is recreated. The chassis row survives, giving one
        // chassis and zero notes.
        db().insertChassis("Kept");
        downgrade(5, "note");
        assertEquals(1, count("select count(*) from chassis"));
        assertEquals(0, count("select count(*) from note"));

        // From version 3 the chassis and image tables both come back empty, so existing rows are
        // not carried over from that far back.
        downgrade(3, "image");
        assertEquals(0, count("select count(*) from chassis"));
        assertEquals(0, count("select count(*) from image"));
    }

    @Test
    public void findSetupAppliesRevisionsInDateOrderAndKeepsStateBeforeRevision() {
        int chassis = (int) db().insertChassis("C");
        // Base setup at date 1000 with spur 70 and pinion 20.
        int base = insertSetup(chassis, -1, 1000, "70", "20");
        // The later revision is stored first, so ids and dates disagree.
        int late = insertSetup(chassis, base, 3000, "74", null);
        int early = insertSetup(chassis, base, 2000, "72", "22");

        // The base id returns the fully folded state. The revision at 2000 sets spur 72 and pinion
        // 22, and the one at 3000 sets spur 74 with a null pinion. The result is spur 74 and
        // pinion 22, so a null field in a revision keeps the earlier value.
        Setup last = db().getSetupById(base);
        assertEquals("74", last.getSpur());
        assertEquals("22", last.getPinion());
        assertEquals("C", last.getChassisName());

        // Asking for the 2000 revision folds only up to it, giving spur 72. Its previous state is
        // the base alone, with spur 70 and pinion 20.
        Setup revision = db().findSetup(base, early, true);
        assertEquals(early, revision.getId());
        assertEquals(base, revision.getParentId());
        assertEquals(2000, revision.getDate());
        assertEquals("72", revision.getSpur());
        assertEquals("70", revision.getPreviousSetup().getSpur());
        assertEquals("20", revision.getPreviousSetup().getPinion());

        // The 3000 revision has the lower id but still folds after the 2000 one. Its previous
        // state therefore has spur 72, and its own pinion of 22 is inherited from that revision.
        Setup newest = db().findSetup(base, late, true);
        assertEquals("74", newest.getSpur());
        assertEquals("22", newest.getPinion());
        assertEquals("72", newest.getPreviousSetup().getSpur());

        // The base row itself comes back as it is, with no state before it.
        Setup first = db().findSetup(base, base, true);
        assertEquals("70", first.getSpur());
        assertNull(first.getPreviousSetup());
    }

    @Test
    public void deletingSetupOrChassisTakesRevisionsCommentsAndImages() {
        int chassisA = (int) db().insertChassis("A");
        int chassisB = (int) db().insertChassis("B");
        // Chassis A gets a base setup with one revision plus a second base setup. Chassis B gets
        // one base setup. The loop gives each of the four rows one comment and one image, so each
        // delete can be checked by what remains.
        int setup = insertSetup(chassisA, -1, 1000, "70", null);
        int revision = insertSetup(chassisA, setup, 2000, "72", null);
        int other = insertSetup(chassisA, -1, 3000, "80", null);
        int onB = insertSetup(chassisB, -1, 4000, "90", null);
        for (int id : new int[] { setup, revision, other, onB }) {
            db().saveComment(new Comment(id));
            db().saveImage(new CachedImage(-1, id, 1, null, "/x" + id + ".png"), "dev");
        }

        // Deleting the base also removes its revision, leaving two of the four setup rows. The
        // comments and images of both deleted rows go, and the other two comments remain.
        db().deleteSetup(setup);
        assertEquals(2, count("select count(*) from rcsetup"));
        assertEquals(0, count("select count(*) from comment where rcsetup in (" + setup + "," + revision + ")"));
        assertEquals(0, count("select count(*) from image where rcsetup in (" + setup + "," + revision + ")"));
        assertEquals(2, count("select count(*) from comment"));

        // Deleting chassis B takes its setup, comment and image. Chassis A's other setup remains
        // with one comment and one image.
        db().deleteChassis(chassisB);
        assertEquals(1, count("select count(*) from chassis"));
        assertEquals(1, count("select count(*) from rcsetup where id = " + other));
        assertEquals(1, count("select count(*) from comment"));
        assertEquals(1, count("select count(*) from image"));
    }

    @Test
    public void chassisAndSetupListsCountBaseSetupsAndPutNewestUseFirst() {
        int idle = (int) db().insertChassis("Idle");
        int old = (int) db().insertChassis("Old");
        int fresh = (int) db().insertChassis("Fresh");
        // Dates: Old's first setup 1000, Fresh 2000, Old's second 2500. Old's first setup then
        // gets revisions at 3000 and 2800.
        int oldSetup = insertSetup(old, -1, 1000, null, null);
        insertSetup(fresh, -1, 2000, null, null);
        int second = insertSetup(old, -1, 2500, null, null);
        // A new revision of the old chassis's first setup makes it the newest in use.
        insertSetup(old, oldSetup, 3000, null, null);
        // This revision is inserted after the 3000 one but carries an earlier date. It must not
        // pull Old's newest-use date back below 3000.
        insertSetup(old, oldSetup, 2800, null, null);

        // Old sorts first because its newest date is 3000, ahead of Fresh at 2000. Idle has no
        // setups and comes last.
        ChassisList chassis = db().getChassisList(context);
        assertEquals(3, chassis.getCount());
        assertEquals(old, chassis.getRecordId(0));
        assertEquals(fresh, chassis.getRecordId(1));
        assertEquals(idle, chassis.getRecordId(2));
        // Only base setups are counted: Old shows 2 although it holds four setup rows.
        assertEquals("2", shownCount(chassis, 0));
        assertEquals("0", shownCount(chassis, 2));

        // Within Old, the first setup ranks ahead of the second (dated 2500) because its newest
        // revision is dated 3000. That revision date is the one the row shows.
        SetupListAdapter setups = db().getSetupsForChassis(context, old);
        assertEquals(2, setups.getCount());
        assertEquals(oldSetup, setups.getSetupId(0));
        assertEquals(SetupDatabase.formatDate(3000), setups.getItemDate(0));
        assertEquals(second, setups.getSetupId(1));
    }

    /** The setup count that a chassis row shows. */
    private String shownCount(ChassisList list, int position) {
        // The row view is built with a throwaway parent, so its setup-count text can be read
        // without a visible list.
        return ((android.widget.TextView) list.getView(position, null, new android.widget.FrameLayout(context))
                .findViewById(R.id.chassisSetups)).getText().toString();
    }
}
