/*
 * Drives MainActivity through Robolectric from its launch intent. The tests cover the navigation
 * drawer, the chassis, notes, settings and about sections, and the database export, share and
 * import menu items. Each test seeds SQLite directly or through the UI and acts with the AppTest
 * helpers. It then checks stored rows, adapter items, the action bar title, the options menu,
 * preferences, toasts and started intents. The controller field holds the activity's lifecycle, so
 * a test can pause it while a screen it started is in front and resume it afterwards. rows and
 * allRows flatten tables into strings, so database snapshots can be compared whole.
 */
package ru.velrevan.rcsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /** Kept to pause and resume the activity, as when a screen it started closes. */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // Uses the package manager's launch intent, the same one the launcher icon sends.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.velrevan.rcsetup");
        // The controller is stored so that later tests can pause, resume or destroy this same
        // instance.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    /** Launches and opens the given drawer item (1 chassis, 2 notes, 3 settings, 4 about). */
    private MainActivity launch(int section) {
        MainActivity activity = launch();
        // Drawer row 0 is the header image, so the section numbers start at 1.
        click(drawerList(activity), section);
        return activity;
    }

    private static ListView list(Activity activity) {
        // The chassis and notes sections both show their items in the view with this id.
        return (ListView) activity.findViewById(R.id.chassislist);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void type(String text) {
        // Fills the first EditText found in the latest dialog.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    private static SQLiteDatabase db() {
        return SetupDatabase.getDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Every row of the table, NULL as NULL. */
    private static List<String> rows(String table) {
        List<String> rows = new ArrayList<>();
        // The table name is joined into the SQL text, so only the fixed names used in this class
        // are passed. ORDER BY id keeps the row order stable for comparison.
        Cursor c = db().rawQuery("SELECT * FROM " + table + " ORDER BY id", null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Each column gets a '|' prefix, so id 1 with title Buggy reads |1|Buggy. A NULL
            // column reads NULL rather than an empty string.
            for (int i = 0; i < c.getColumnCount(); i++) row.append('|').append(c.isNull(i) ? "NULL" : c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** One chassis with a base setup (a few values, the rest NULL), its comment and image, and a note. */
    private static void fillDatabase() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO chassis (id, title) VALUES (1, 'Buggy')");
        // baseid -1 marks a base setup, like parent -1 in AppTest.setup. The columns not named
        // here stay NULL.
        db.execSQL("INSERT INTO rcsetup (id, chassis, title, datetime, drive, spur, baseid) VALUES (1, 1, 'Base', 100, '4WD', '87', -1)");
        db.execSQL("INSERT INTO comment (id, rcsetup, datetime, description) VALUES (1, 1, 200, 'loose')");
        db.execSQL("INSERT INTO image (id, rcsetup, datetime, imagepath, deviceid) VALUES (1, 1, 300, '/x.png', '/sd')");
        db.execSQL("INSERT INTO note (id, datetime, title, description) VALUES (1, 400, 'Tyres', 'soft')");
    }

    /** Answers the activity's last request for a result, of the given code, with the file's Uri. */
    private static void answer(Activity activity, int requestCode, File file) {
        // Takes the next request started for a result and checks its code before answering it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // Hands RESULT_OK and the file's Uri back, as a picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static List<String> allRows() {
        List<String> all = new ArrayList<>();
        // The tables are listed in a fixed order, so two snapshots line up entry by entry.
        for (String table : new String[] {"chassis", "rcsetup", "comment", "image", "note"}) all.addAll(rows(table));
        return all;
    }

    /**
     * Whether the drawer is open once its slide has ended. The layout moves it in draw passes,
     * which Robolectric doesn't make, so this runs the slide to its end.
     */
    private static boolean drawerOpen(MainActivity activity) {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Advancing the looper clock by one second lets posted slide steps fall due. computeScroll
        // then moves the drawer as a draw pass would, and idle runs anything that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        idle();
        return layout.isDrawerOpen(GravityCompat.START);
    }

    private static ListView drawerList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }

    @Test
    public void startOpensDrawerAndChassisSection() {
        MainActivity activity = launch();

        ListView drawer = drawerList(activity);
        assertTrue(drawerOpen(activity));
        // Five rows: the header image at 0, then the four sections.
        assertEquals(5, drawer.getCount());
        assertTrue(drawer.getAdapter().getView(0, null, drawer) instanceof ImageView);
        String[] titles = new String[4];
        for (int i = 1; i <= 4; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            titles[i - 1] = ((TextView) row.findViewById(R.id.text)).getText().toString();
        }
        assertEquals(activity.getString(R.string.title_mychassis), titles[0]);
        assertEquals(activity.getString(R.string.title_about), titles[3]);
        // A recycled row shows its own item.
        View reused = drawer.getAdapter().getView(2, drawer.getAdapter().getView(1, null, drawer), drawer);
        assertEquals(activity.getString(R.string.title_notes), text(reused, R.id.text));

        // The chassis section is built under the open drawer, its menu hidden while it is open.
        ListView chassis = (ListView) activity.findViewById(R.id.chassislist);
        // Item 0 of the chassis list is the row for adding a new chassis.
        assertEquals(activity.getString(R.string.addnewchassis), chassis.getAdapter().getItem(0));
        assertNotNull(shadowOf(activity).getOptionsMenu());
        // The menu exists but leaves out the chassis item while the drawer is open.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addchassis) != null);

        // Closing it by hand shows the section's title and menu.
        menu(activity, android.R.id.home);
        assertFalse(drawerOpen(activity));
        assertEquals(activity.getString(R.string.title_mychassis), activity.getSupportActionBar().getTitle());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addchassis));
    }

    @Test
    public void switchSectionShowsItsViewTitleAndMenu() {
        MainActivity activity = launch();
        ListView drawer = drawerList(activity);

        // Clicking a section row both switches the section and closes the drawer.
        click(drawer, 2);
        assertFalse(drawerOpen(activity));
        assertEquals(activity.getString(R.string.addnewnote), list(activity).getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.title_notes), activity.getSupportActionBar().getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_addnote));
        assertNull(menu.findItem(R.id.action_addchassis));

        // The home button opens the drawer, which hides the section menu, and closes it again.
        menu(activity, android.R.id.home);
        assertTrue(drawerOpen(activity));
        // While the drawer is open, the title falls back to the app name.
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addnote));
        menu(activity, android.R.id.home);
        assertFalse(drawerOpen(activity));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addnote));

        menu(activity, android.R.id.home);
        assertTrue(drawerOpen(activity));
        // Picking the about section hides the notes item, so each section puts up only its own
        // menu.
        click(drawer, 4);
        assertFalse(drawerOpen(activity));
        assertNotNull(activity.findViewById(R.id.version));
        assertEquals(activity.getString(R.string.title_about), activity.getSupportActionBar().getTitle());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addnote));
    }

    @Test
    public void addChassisStoresItAndOpensItsSetups() {
        MainActivity activity = launch(1);

        // An empty name, from the "add new chassis" row, stores and opens nothing.
        click(list(activity), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows("chassis").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The menu item opens the same name dialog as the add row.
        menu(activity, R.id.action_addchassis);
        type("Buggy");
        press(DialogInterface.BUTTON_POSITIVE);
        // id 1 comes from SQLite, followed by the typed title.
        assertEquals("[|1|Buggy]", rows("chassis").toString());
        Intent setups = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupListActivity.class.getName(), setups.getComponent().getClassName());
        // The new chassis's id and name are passed to the setup list as extras.
        assertEquals(1, setups.getIntExtra("EXTRA_CHASSISID", -1));
        assertEquals("Buggy", setups.getStringExtra("EXTRA_CHASSISNAME"));
    }

    @Test
    public void chassisListShowsBaseSetupCountsNewestUseFirst() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO chassis (id, title) VALUES (1, 'Buggy'), (2, 'Truggy'), (3, 'Drift')");
        // Buggy: one setup, revised last; Truggy: two setups.
        db.execSQL("INSERT INTO rcsetup (id, chassis, title, datetime, baseid) VALUES "
                + "(1, 1, 'a', 100, -1), (2, 2, 'b', 200, -1), (3, 2, 'c', 250, -1), (4, 1, null, 300, 1)");

        ListView chassis = list(launch(1));
        assertEquals(3, chassis.getCount());
        // Counts include base setups only: Buggy 1, since its revision is not counted, Truggy 2
        // and Drift 0. The order follows each chassis's latest setup date: Buggy 300 through its
        // revision, then Truggy 250. Drift has no setups and comes last.
        String[] expected = {"Buggy 1", "Truggy 2", "Drift 0"};
        for (int i = 0; i < 3; i++) {
            View row = chassis.getAdapter().getView(i, null, chassis);
            assertEquals(expected[i], text(row, R.id.chassisName) + " " + text(row, R.id.chassisSetups));
        }
    }

    @Test
    public void renameAndDeleteChassis() {
        fillDatabase();
        db().execSQL("INSERT INTO chassis (id, title) VALUES (2, 'Truggy')");
        // Setup 2 is a revision in Buggy and setup 3 belongs to Truggy. Comments are added to
        // both, so the test can see whether a delete reaches beyond Buggy's own rows.
        db().execSQL("INSERT INTO rcsetup (id, chassis, title, datetime, baseid) VALUES (2, 1, null, 500, 1), (3, 2, 'x', 50, -1)");
        db().execSQL("INSERT INTO comment (id, rcsetup, datetime) VALUES (2, 2, 600), (3, 3, 60)");
        MainActivity activity = launch(1);

        // A long click opens a list dialog, where item 0 leads to a name dialog that renames the
        // chassis.
        longClick(list(activity), 0);
        pick(0);
        type("Buggy 2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[|1|Buggy 2, |2|Truggy]", rows("chassis").toString());
        // The list shows the new name straight away, without a relaunch.
        assertEquals("Buggy 2", list(activity).getAdapter().getItem(0));

        longClick(list(activity), 0);
        // Item 1 asks for confirmation, and the positive button deletes the chassis.
        pick(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[|2|Truggy]", rows("chassis").toString());
        // Only Truggy's setup 3 is left. Buggy's base setup and its revision are gone with the
        // chassis.
        assertEquals(1, rows("rcsetup").size());
        // Comments 1 and 2 hung on Buggy's setups, so only comment 3 of setup 3 survives.
        assertEquals("[|3|3|60|NULL|NULL|NULL|NULL|NULL]", rows("comment").toString());
        assertTrue(rows("image").isEmpty());
        assertEquals(1, list(activity).getCount());
        assertEquals("Truggy", list(activity).getAdapter().getItem(0));
    }

    /** Opens the note editor that the activity started, types the title and saves. */
    private void saveNote(MainActivity activity, String title) {
        // The list activity is paused while the editor is in front. The resume at the end is what
        // the list then reacts to.
        controller.pause();
        NoteActivity note = startNext(activity, NoteActivity.class);
        find(note.findViewById(R.id.commentLayout), EditText.class).setText(title);
        // The save item must finish the editor. This is checked before the list is resumed.
        menu(note, R.id.action_addcomment);
        assertTrue(note.isFinishing());
        controller.resume();
        idle();
    }

    @Test
    public void notesAreAddedEditedAndDeletedNewestFirst() {
        MainActivity activity = launch(2);

        // Row 0 of the notes list is the row for adding a new note.
        click(list(activity), 0);
        saveNote(activity, "Old");
        // A date of 1000 is below the date checked for a fresh save further down, so the New note
        // saved next sorts above Old.
        db().execSQL("UPDATE note SET datetime = 1000");
        menu(activity, R.id.action_addnote);
        saveNote(activity, "New");
        assertEquals("New", list(activity).getAdapter().getItem(0));
        assertEquals("Old", list(activity).getAdapter().getItem(1));

        // Editing renews the date, so the note moves to the top.
        click(list(activity), 1);
        saveNote(activity, "Old edited");
        assertEquals("Old edited", list(activity).getAdapter().getItem(0));
        Cursor c = db().rawQuery("SELECT datetime FROM note WHERE id = 1", null);
        c.moveToFirst();
        assertTrue(c.getLong(0) > 1000);
        c.close();

        // A long click on a note asks for confirmation directly, without a list dialog.
        longClick(list(activity), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows("note").size());
        assertEquals("New", list(activity).getAdapter().getItem(0));
    }

    @Test
    public void settingsAreKeptAtOnceAndShownAgain() {
        MainActivity activity = launch(3);

        ((SwitchCompat) activity.findViewById(R.id.compareSetupsConfig)).performClick();
        ((SwitchCompat) activity.findViewById(R.id.lastCommentConfig)).performClick();
        ((Spinner) activity.findViewById(R.id.addSetupImageConfig)).setSelection(1);
        // Lets the spinner's selection listener run, since the spinner calls it through the
        // looper.
        idle();
        SharedPreferences cfg = activity.getSharedPreferences("RCSETUPCONFIG", Context.MODE_PRIVATE);
        assertTrue(cfg.getBoolean("CONFIG_COMPARESETUPS", false));
        assertTrue(cfg.getBoolean("CONFIG_LASTCOMMENT", false));
        assertEquals(1, cfg.getInt("CONFIG_ADDSETUPIMAGE", 0));

        // Switching away and back to settings shows the section again, and its widgets must show
        // the stored values.
        click(drawerList(activity), 1);
        click(drawerList(activity), 3);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.compareSetupsConfig)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.lastCommentConfig)).isChecked());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.addSetupImageConfig)).getSelectedItemPosition());

        ((SwitchCompat) activity.findViewById(R.id.lastCommentConfig)).performClick();
        // The default here is true, so reading false proves that false was stored.
        assertFalse(cfg.getBoolean("CONFIG_LASTCOMMENT", true));
    }

    private static int shownWidth(ImageView view) {
        // Reads the width of the shown bitmap. 40 matches png(), which proves the picked file is
        // the one shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void drawerImageIsPickedKeptAndShown() throws Exception {
        File png = png();
        MainActivity activity = launch(3);

        activity.findViewById(R.id.selectNavImageConfigLayout).performClick();
        // answer checks that the pick request used code 19, then returns the PNG's Uri.
        answer(activity, 19, png);
        assertEquals(40, shownWidth((ImageView) activity.findViewById(R.id.selectNavImageConfig)));
        assertEquals(png.getPath(), activity.getSharedPreferences("RCSETUPCONFIG", Context.MODE_PRIVATE)
                .getString("CONFIG_NAVIMAGE", null));
        ListView drawer = drawerList(activity);
        assertEquals(40, shownWidth((ImageView) drawer.getAdapter().getView(0, null, drawer)));

        // The activity is destroyed and launched again, so the header image has to come from the
        // stored path.
        controller.pause().stop().destroy();
        drawer = drawerList(launch());
        assertEquals(40, shownWidth((ImageView) drawer.getAdapter().getView(0, null, drawer)));
    }

    @Test
    public void aboutShowsVersionAndThanksLinkOpens() {
        MainActivity activity = launch(4);

        assertEquals("ver. 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        ThankTextView thanks = find(activity.findViewById(R.id.container), ThankTextView.class);
        // A DOWN then an UP at the same point make a tap. The link opened must carry the view's
        // tag as its data.
        thanks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thanks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(thanks.getTag().toString(), link.getDataString());
    }

    @Test
    public void exportDatabaseWritesEveryTableToTheNamedFile() throws Exception {
        fillDatabase();
        MainActivity activity = launch(1);

        menu(activity, R.id.action_exportdb);
        type("backup.rcsetup");
        press(DialogInterface.BUTTON_POSITIVE);
        // A plain file name is saved at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "backup.rcsetup");
        // Tables are split by %% and fields by ;;, with the table name first. NULL columns are
        // written as the text null.
        String[] rows = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("%%");
        assertEquals(5, rows.length);
        assertEquals("chassis;;1;;Buggy", rows[0]);
        // Only both ends of the row are checked: after drive 4WD come three nulls and then spur
        // 87. The row ends with a null and baseid -1.
        assertTrue(rows[1].startsWith("rcsetup;;1;;1;;Base;;100;;4WD;;null;;null;;null;;87;;"));
        assertTrue(rows[1].endsWith(";;null;;-1"));
        assertEquals("comment;;1;;1;;200;;null;;null;;loose;;null;;null", rows[2]);
        assertEquals("image;;1;;1;;300;;null;;/x.png;;/sd", rows[3]);
        assertEquals("note;;1;;400;;Tyres;;soft", rows[4]);
        assertEquals(activity.getString(R.string.savedtofile, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.action_exportdb);
        // The named folders do not exist, so the write fails and the error toast is shown instead.
        type("no/such/folder.rcsetup");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.savedtofileerror), ShadowToast.getTextOfLatestToast());
    }

    private static void installSender(String pkg) throws Exception {
        // Registers a fake activity that accepts ACTION_SEND of text/plain, so the package manager
        // reports this package as able to share.
        ComponentName sender = new ComponentName(pkg, pkg + ".Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sender, filter);
    }

    @Test
    public void shareDatabaseOffersTheListedApps() throws Exception {
        fillDatabase();
        MainActivity activity = launch(1);
        File file = new File(Environment.getExternalStorageDirectory(), "database.rcsetup");

        // With none of the listed apps installed, the file is written and nothing opens.
        installSender("org.example.mail");
        menu(activity, R.id.action_share);
        assertTrue(file.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The file is deleted first, so its reappearance shows the second share wrote it again.
        file.delete();
        installSender("com.google.android.gm");
        installSender("com.vkontakte.android");
        menu(activity, R.id.action_share);
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The shared file holds exactly what exportData produces.
        assertEquals(SetupDatabase.getDatabase(activity).exportData(), content);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Intent> targets = new ArrayList<>();
        // The chooser's main intent plus its initial intents make up the full set of offered
        // targets.
        targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) targets.add((Intent) p);
        Set<String> packages = new HashSet<>();
        for (Intent target : targets) {
            packages.add(target.getPackage());
            // Every target carries the written file as its stream.
            assertEquals(Uri.fromFile(file), target.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Only the two listed packages are offered. The extra sender registered earlier is left
        // out.
        assertEquals(Set.of("com.google.android.gm", "com.vkontakte.android"), packages);
    }

    @Test
    public void importDatabaseReplacesEveryTable() throws Exception {
        fillDatabase();
        // This snapshot is taken before export and is what the import must restore.
        List<String> exported = allRows();
        MainActivity activity = launch(1);
        menu(activity, R.id.action_exportdb);
        type("backup.rcsetup");
        press(DialogInterface.BUTTON_POSITIVE);
        File backup = new File(Environment.getExternalStorageDirectory(), "backup.rcsetup");

        db().execSQL("DELETE FROM rcsetup");
        db().execSQL("INSERT INTO chassis (id, title) VALUES (2, 'Truggy')");
        db().execSQL("UPDATE note SET title = 'Changed'");
        List<String> changed = allRows();

        // Another file name changes nothing.
        File other = new File(Environment.getExternalStorageDirectory(), "backup.txt");
        // The copy has the same content under another extension, so only the name can cause it to
        // be refused.
        Files.copy(backup.toPath(), other.toPath());
        menu(activity, R.id.action_importdb);
        // The import's pick request must use code 17.
        answer(activity, 17, other);
        assertEquals(changed, allRows());

        // A file that can't be read changes nothing and says so.
        menu(activity, R.id.action_importdb);
        // The missing file cannot be read, so the tables stay unchanged and an error toast is
        // shown.
        answer(activity, 17, new File(Environment.getExternalStorageDirectory(), "missing.rcsetup"));
        assertEquals(changed, allRows());
        assertEquals(activity.getString(R.string.importerror), ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.action_importdb);
        answer(activity, 17, backup);
        // The import restores the snapshot exactly: the deleted setup returns, chassis 2 is gone
        // and the note's title is back.
        assertEquals(exported, allRows());
    }
}
