/*
 * Drives the setup screens end to end under Robolectric: the per-chassis setup list, the setup
 * editor, the change history, comments, the image strip and the settings widgets. Tests seed rows
 * through the store, start an activity with intent extras, act on views found by id or by shown
 * text, and then check both the screen and the database through raw queries. The text helper
 * flattens a view tree into one "|"-joined string, so a single assertion covers a whole row. The
 * all helper collects views by id or by label in tree order. The tests after the rules marker call
 * smaller units directly: the history reload flags, image removal and hidden settings.
 */
package ru.velrevan.rcsetup;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The setup screens: a chassis's setups, the setup editor, its history, comments and images. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest extends AppTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static SetupDatabase db() {
        return SetupDatabase.getDatabase(ctx());
    }

    /**
     * Each call adds another chassis named Buggy and returns its id.
     */
    private static int car() {
        return (int) db().insertChassis("Buggy");
    }

    /** Setup "Dry" (spur 88), change 1 (spur 90), change 2 (pinion 21): ids id, id + 1, id + 2. */
    private static int setupWithTwoChanges(int chassis) {
        // Each change sets a single field, so the state folded after change 2 is spur 90 with
        // pinion 21.
        int id = setup(chassis, "Dry", -1, 1000, s -> s.setSpur("88"));
        setup(chassis, null, id, 2000, s -> s.setSpur("90"));
        setup(chassis, null, id, 3000, s -> s.setPinion("21"));
        return id;
    }

    private static SharedPreferences.Editor prefs() {
        // Options written here are committed before the screen under test is started.
        return ctx().getSharedPreferences("RCSETUPCONFIG", Context.MODE_PRIVATE).edit();
    }

    /** The first row of the query, its columns joined with " ". */
    private static String query(String sql) {
        // The try-with-resources closes the cursor. A query without rows fails with the SQL as its
        // message instead of reading an empty cursor. A NULL column becomes the word null in the
        // joined string, which is how an untitled revision shows as "90 null".
        try (Cursor c = db().getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            List<String> row = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
            return String.join(" ", row);
        }
    }

    private static int count(String where) {
        // The argument is everything after "from", so a WHERE clause can come with it, e.g.
        // count("rcsetup where id = 7").
        return Integer.parseInt(query("select count(*) from " + where));
    }

    /**
     * Starts the activity with a single int extra, e.g. EXTRA_SETUP or EXTRA_CHASSISID.
     */
    private static <T extends Activity> T screen(Class<T> type, String extra, int value) {
        return start(type, new Intent(ctx(), type).putExtra(extra, value));
    }

    private static SetupActivity open(int setup) {
        return screen(SetupActivity.class, "EXTRA_SETUP", setup);
    }

    private static SetupListActivity setups(int chassis) {
        return start(SetupListActivity.class, new Intent(ctx(), SetupListActivity.class)
                .putExtra("EXTRA_CHASSISID", chassis).putExtra("EXTRA_CHASSISNAME", "Buggy"));
    }

    /** The user leaves the screen for another one and comes back to it. */
    private static void comeBack(Activity activity) {
        // Pause and then resume go through the instrumentation, as returning from another screen
        // would. This lets tests check what the screen reloads when it resumes.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    private static void longPress(View view) {
        view.performLongClick();
        idle();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The shown texts of a list row, each followed by "|". */
    private static String row(ListView list, int position) {
        // The row is built fresh from the adapter with the list as parent, so it reflects the
        // adapter's current data rather than an existing on-screen child.
        return text(list.getAdapter().getView(position, null, list));
    }

    private static String text(View view) {
        // A view that is not visible adds nothing, so a hidden section drops out of the string.
        // Any TextView, an EditText included, ends the recursion with its text and a "|".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        // The loop re-checks the type on each pass, so a plain View that is not a group yields an
        // empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** The views under root with this id, or with this text when id is 0. */
    private static List<View> all(View root, int id, String text) {
        List<View> found = new ArrayList<>();
        // A non-zero id matches on the id alone. With id 0 the view must be a TextView whose whole
        // text equals the label. The root is tested before its children, so results come in
        // depth-first tree order, which the get(0) and get(5) calls in the tests rely on.
        if (id != 0 ? root.getId() == id : root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), id, text));
        }
        return found;
    }

    private static List<View> all(Activity activity, int id) {
        return all(activity.getWindow().getDecorView(), id, null);
    }

    private static void tap(ListView list, int position, String button) {
        // Picks the row's button by its label, e.g. "History", and clicks the first match in a
        // freshly built row view.
        all(list.getAdapter().getView(position, null, list), 0, button).get(0).performClick();
    }

    /** The settings row labelled with the string. */
    private static View setting(Activity activity, int label) {
        // A settings row is found through its label text, and the row is that label's parent. If
        // the label text appears more than once, the first match wins.
        return (View) all(activity.getWindow().getDecorView(), 0, activity.getString(label)).get(0).getParent();
    }

    /** The value field of the setting row; a two-sided row's side by its id. */
    private static EditText field(Activity activity, int label, int... side) {
        // Without a side the single-value field settingValue is used. Two-sided rows pass
        // settingValueFront or settingValueRear.
        return (EditText) setting(activity, label).findViewById(side.length > 0 ? side[0] : R.id.settingValue);
    }

    private static String value(Activity activity, int label, int... side) {
        return field(activity, label, side).getText().toString();
    }

    private static ViewPager strip(Activity activity) {
        // The image strip is the first ViewPager found under the window's root view.
        return find(activity.getWindow().getDecorView(), ViewPager.class);
    }

    /** The image strip's points, the highlighted one as "*": e.g. ".*." */
    private static String points(Activity activity) {
        LinearLayout points = (LinearLayout) activity.findViewById(R.id.pointsLayout);
        // Points are told apart by drawable constant state. An ImageView whose drawable shares the
        // selected point drawable's state counts as highlighted, so three pages with the first
        // selected read "*..".
        Object highlight = activity.getDrawable(R.drawable.pager_point_sel).getConstantState();
        String shown = "";
        for (int i = 0; i < points.getChildCount(); i++) {
            shown += ((ImageView) points.getChildAt(i)).getDrawable().getConstantState() == highlight ? "*" : ".";
        }
        return shown;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and returns without error on timeout. Each caller asserts the
        // condition again afterwards, so a timeout still fails the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(20)) {
            idle();
        }
    }

    // --- jobs ---

    @Test
    public void setupListShowsSetupsNewestFirstWithDiffAndLastComment() {
        int car = car();
        // Dry's front spring is "Blue soft" and Wet's is "Blue hard", so with comparison on, the
        // newer Wet card lists that one differing field.
        int dry = setup(car, "Dry", -1, 1000, s -> s.setSpringFront("Blue soft"));
        int dryChange = setup(car, null, dry, 2000, s -> { });
        setup(car, "Wet", -1, 3000, s -> s.setSpringFront("Blue hard"));
        Comment comment = new Comment(dryChange);
        comment.setDescription("Loose rear");
        db().saveComment(comment);
        // Both options are enabled before the list starts, so the cards include the field
        // differences and the last comment.
        prefs().putBoolean("CONFIG_COMPARESETUPS", true).putBoolean("CONFIG_LASTCOMMENT", true).commit();

        ListView list = list(setups(car));

        // There are two cards, not three: Dry's revision appears on Dry's card as one change, with
        // its date as the last change.
        assertEquals(2, list.getCount());
        // The newer card lists the field that differs from the older setup.
        assertEquals("Setup|Wet|Changes|0|History|Changes|Springs front|Blue soft|Blue hard|", row(list, 0));
        String dryCard = "Setup|Dry|Changes|1|Last change|" + SetupDatabase.formatDate(2000) + "|History|Comment|";
        assertTrue(row(list, 1), row(list, 1).startsWith(dryCard) && row(list, 1).contains("|Loose rear|"));
        // The changed word in red.
        View changes = list.getAdapter().getView(0, null, list).findViewById(R.id.changesLayout);
        Spanned changed = (Spanned) ((TextView) changes.findViewById(R.id.value)).getText();
        ForegroundColorSpan[] red = changed.getSpans(0, changed.length(), ForegroundColorSpan.class);
        // Exactly one red span, in Color.RED, covers the changed word. The unchanged word stays
        // plain.
        assertEquals(1, red.length);
        assertEquals("hard " + Color.RED, changed.subSequence(changed.getSpanStart(red[0]), changed.getSpanEnd(red[0])) + " " + red[0].getForegroundColor());

        // Added to a container, the fragment binds a list of its own.
        SetupListFragment added = new SetupListFragment();
        SetupListActivity host = setups(car);
        // commitNow attaches the fragment at once, so reloadList can fill its list straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commitNow();
        host.reloadList();
        assertEquals(2, added.getListView().getCount());

        // A chassis with no setups shows a single prompt row instead of an empty list.
        ListView empty = list(setups(car()));
        assertEquals(1, empty.getCount());
        assertEquals("Add new setup|", row(empty, 0));
    }

    @Test
    public void newSetupStartsFromLastSetupAndIsStored() {
        int car = car();
        int last = setup(car, "Dry", -1, 1000, s -> s.setSpur("88"));
        setup(car, null, last, 2000, s -> s.setPinion("21"));
        SetupListActivity setups = setups(car);

        // The add action opens the editor prefilled with the chassis's last setup, fully folded:
        // spur 88 from the base and pinion 21 from its revision.
        menu(setups, R.id.action_addsetup);
        SetupActivity form = startNext(setups, SetupActivity.class);
        assertEquals("88", value(form, R.string.spur));
        assertEquals("21", value(form, R.string.pinion));
        field(form, R.string.name).setText("Wet");
        field(form, R.string.pinion).setText("23");
        menu(form, R.id.action_addsetup);

        assertTrue(form.isFinishing());
        // The stored row is a new base setup: baseid -1, spur copied from the last setup, and
        // pinion as edited.
        assertEquals(car + " -1 88 23", query("select chassis, baseid, spur, pinion from rcsetup where title = 'Wet'"));

        // A setup deleted meanwhile opens as a new one from the chassis's last setup.
        SetupActivity gone = start(SetupActivity.class, new Intent(ctx(), SetupActivity.class)
                .putExtra("EXTRA_SETUP", last + 100).putExtra("EXTRA_CHASSISID", car));
        assertEquals(ctx().getString(R.string.setup) + " 88", gone.getTitle() + " " + value(gone, R.string.spur));
    }

    /** Which of centre ratio, front FDR, front axle, front shaft and gyro show, e.g. "11110". */
    private static String fourWheelFields(Activity form) {
        String shown = "";
        // A label without a front box is a single-value setting, e.g. gyro, and the whole row's
        // visibility counts for it.
        for (int label : new int[] {R.string.csratio, R.string.fdrratio, R.string.axle, R.string.shaft, R.string.gyro}) {
            View front = setting(form, label).findViewById(R.id.boxFront);
            shown += (front != null ? front : setting(form, label)).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return shown;
    }

    @Test
    public void driveTypeShowsFourWheelFieldsOrGyro() {
        SetupActivity form = screen(SetupActivity.class, "EXTRA_CHASSISID", car());
        Spinner drive = (Spinner) setting(form, R.string.drive).findViewById(R.id.settingSpinner);
        // A new setup defaults to 4WD, which shows the four 4WD fields and hides gyro: "11110".
        assertEquals("4WD", drive.getSelectedItem());
        assertEquals("11110", fourWheelFields(form));
        field(form, R.string.csratio).setText("3.1");
        field(form, R.string.fdrratio, R.id.settingValueFront).setText("2.5");

        // Selecting position 1 hides the 4WD fields and empties them, and shows gyro. Switching
        // back empties gyro in turn, so a field that gets hidden is always cleared.
        drive.setSelection(1);
        idle();
        assertEquals("00001", fourWheelFields(form));
        assertEquals("", value(form, R.string.csratio) + value(form, R.string.fdrratio, R.id.settingValueFront));
        field(form, R.string.gyro).setText("G1");

        drive.setSelection(0);
        idle();
        assertEquals("11110", fourWheelFields(form));
        assertEquals("", value(form, R.string.gyro));
    }

    @Test
    public void openSetupAndSaveRevisionThenCommentOrLater() {
        int car = car();
        int id = setup(car, "Dry", -1, 1000, s -> s.setSpur("88"));
        SetupListActivity setups = setups(car);

        click(list(setups), 0);
        SetupActivity form = startNext(setups, SetupActivity.class);
        List<View> boxes = all(form, R.id.containerBox);
        // The first five sections start collapsed. Clicking the first header expands the first
        // box.
        for (View box : boxes.subList(0, 5)) assertEquals(View.GONE, box.getVisibility());
        all(form, R.id.containerHeader).get(0).performClick();
        assertEquals(View.VISIBLE, boxes.get(0).getVisibility());

        field(form, R.string.spur).setText("90");
        // Saving an existing setup adds a revision under it rather than changing the base row. The
        // positive button then opens the comment screen for that new revision.
        menu(form, R.id.action_addsetup);
        press(BUTTON_POSITIVE);

        // The revision takes the id after the base and has no title.
        assertEquals((id + 1) + " 90 null", query("select id, spur, title from rcsetup where baseid = " + id));
        assertEquals(id + 1, startNext(form, CommentActivity.class).getIntent().getIntExtra("EXTRA_SETUP", -1));
        assertTrue(form.isFinishing());

        // "Later" only closes the editor.
        SetupActivity again = open(id);
        // Reopening the base shows the folded state, spur 90 from the first revision.
        assertEquals("90", value(again, R.string.spur));
        field(again, R.string.spur).setText("92");
        menu(again, R.id.action_addsetup);
        // The negative button still stores the revision, as id + 2, but starts no further screen.
        press(BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("92", query("select spur from rcsetup where id = " + (id + 2)));
    }

    @Test
    public void longPressRenamesOrDeletesSetupWithItsRevisions() {
        int car = car();
        // Wet is dated 500 and Dry 1000, so Dry is row 0. Dry's revision carries a comment, and
        // Dry itself carries an image.
        setup(car, "Wet", -1, 500, s -> { });
        int dry = setup(car, "Dry", -1, 1000, s -> { });
        db().saveComment(new Comment(setup(car, null, dry, 2000, s -> { })));
        db().saveImage(new CachedImage(-1, dry, 3000, null, "/sdcard/dry.png"), "device");
        SetupListActivity setups = setups(car);

        longClick(list(setups), 0);
        // In the long-press menu, item 0 renames the setup and item 1 deletes it.
        pick(0);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Dry 2");
        press(BUTTON_POSITIVE);
        assertEquals("Dry 2", query("select title from rcsetup where id = " + dry));
        assertTrue(row(list(setups), 0).startsWith("Setup|Dry 2|"));

        longClick(list(setups), 0);
        pick(1);
        press(BUTTON_POSITIVE);
        // group_concat over all setups leaves just "Wet": Dry and its revision are gone, and with
        // them every comment and image.
        assertEquals("Wet", query("select group_concat(title) from rcsetup"));
        assertEquals(0, count("comment") + count("image"));
        assertEquals(1, list(setups).getCount());
        assertEquals("Setup|Wet|Changes|0|History|", row(list(setups), 0));
    }

    @Test
    public void historyListsChangesNewestFirstWithFieldsAndComments() {
        int car = car();
        int id = setupWithTwoChanges(car);
        // The comment goes on change 1, so only that history row shows it. The other rows offer
        // "Add comment" instead.
        Comment comment = new Comment(id + 1);
        comment.setDescription("Better");
        db().saveComment(comment);
        SetupListActivity setups = setups(car);

        tap(list(setups), 0, "History");
        ListView changes = list(startNext(setups, SetupChangesListActivity.class));

        // Three rows, newest first: change 2, change 1, then the base as its initial state. Each
        // change row shows the field it changed with its old and new value. Pinion had no value
        // before change 2, hence the empty old value.
        assertEquals(3, changes.getCount());
        String second = "Change 2|Dry|Date|" + SetupDatabase.formatDate(3000) + "|Add comment|Changes|Pinion||21|";
        assertEquals(second, row(changes, 0));
        String first = "Change 1|Dry|Date|" + SetupDatabase.formatDate(2000) + "|Changes|Spur|88|90|Comment|";
        assertTrue(row(changes, 1), row(changes, 1).startsWith(first) && row(changes, 1).contains("|Better|"));
        assertEquals("Initial state|Dry|Date|" + SetupDatabase.formatDate(1000) + "|Add comment|", row(changes, 2));

        // The editor's menu opens it as well.
        SetupActivity form = open(id);
        menu(form, R.id.action_history);
        SetupChangesListActivity history = startNext(form, SetupChangesListActivity.class);
        assertEquals(3, list(history).getCount());
        // Added to a container, the fragment binds a list of its own.
        SetupChangesListFragment added = new SetupChangesListFragment();
        history.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commitNow();
        assertEquals(3, added.getListView().getCount());

        // A setup without rows (deleted meanwhile) has no history.
        ListView none = list(screen(SetupChangesListActivity.class, "EXTRA_SETUP", id + 100));
        assertEquals(1, none.getCount());
        assertEquals("No changes|", row(none, 0));
    }

    @Test
    public void editRevisionInPlaceReloadsHistoryAtItsRowOrDeletesIt() {
        int id = setupWithTwoChanges(car());
        SetupChangesListActivity history = screen(SetupChangesListActivity.class, "EXTRA_SETUP", id);
        ListView changes = list(history);

        // Row 1 is change 1, since the list is newest first.
        click(changes, 1);
        SetupChangesActivity edit = startNext(history, SetupChangesActivity.class);
        assertEquals("90", value(edit, R.string.spur));
        field(edit, R.string.spur).setText("92");
        menu(edit, R.id.action_addsetup);

        assertEquals(3, count("rcsetup"));
        // Editing in place changes the row's spur but keeps its date and base, and the row count
        // stays at 3.
        assertEquals("92 2000 " + id, query("select spur, datetime, baseid from rcsetup where id = " + (id + 1)));
        comeBack(history);
        // Coming back reloads the list with the edited row selected.
        assertEquals(1, changes.getSelectedItemPosition());
        assertTrue(row(changes, 1).contains("Spur|88|92|"));

        // After confirmation, long-pressing row 0 deletes change 2 (id + 2). The list shrinks to
        // two rows with change 1 on top.
        longClick(changes, 0);
        press(BUTTON_POSITIVE);
        assertEquals(0, count("rcsetup where id = " + (id + 2)));
        assertEquals(2, changes.getCount());
        assertTrue(row(changes, 0).startsWith("Change 1|"));
    }

    @Test
    public void commentsAreAddedToNewestRevisionEditedAndDeleted() {
        int car = car();
        int id = setup(car, "Dry", -1, 1000, s -> { });
        int change = setup(car, null, id, 2000, s -> { });
        SetupActivity form = open(id);
        // Box 5 is the comments section. Its header starts the comment screen for a new comment.
        ViewGroup comments = (ViewGroup) all(form, R.id.containerBox).get(5);

        all(form, R.id.containerHeader).get(5).performClick();
        CommentActivity add = startNext(form, CommentActivity.class);
        field(add, R.string.track).setText("Oval");
        field(add, R.string.description).setText("Fast");
        menu(add, R.id.action_addcomment);
        // A comment added from the base setup's editor is stored on the newest revision, not on
        // the base.
        assertEquals("Oval Fast", query("select track, description from comment where rcsetup = " + change));
        comeBack(form);
        // After returning, the section lists the new comment: the track followed by empty
        // brackets, then the description.
        assertTrue(text(comments), text(comments).contains("|Oval ()|Fast|"));

        comments.getChildAt(0).performClick();
        CommentActivity edit = startNext(form, CommentActivity.class);
        assertEquals("Fast", value(edit, R.string.description));
        field(edit, R.string.description).setText("Faster");
        menu(edit, R.id.action_addcomment);
        // Editing updates the same row, so there is still one comment, on the same revision.
        assertEquals(change + " Faster", query("select rcsetup, group_concat(description) from comment"));
        comeBack(form);
        assertTrue(text(comments), text(comments).contains("|Faster|"));

        longPress(comments.getChildAt(0));
        press(BUTTON_POSITIVE);
        assertEquals(0, count("comment"));
        // Deleting the comment also removes its view from the section.
        assertEquals(0, comments.getChildCount());

        // The history row of a change without comment offers to add one.
        SetupChangesListActivity history = screen(SetupChangesListActivity.class, "EXTRA_SETUP", id);
        // History row 0 is the only change, which has no comment, so its row offers the add
        // button.
        tap(list(history), 0, "Add comment");
        assertEquals(change, startNext(history, CommentActivity.class).getIntent().getIntExtra("EXTRA_SETUP", -1));
    }

    @Test
    public void pickedImagesShowInStripUpToFiveAndLongPressDeletesOne() throws Exception {
        int id = setup(car(), "Dry", -1, 1000, s -> { });
        // With option 0 the add-image action starts a picker for a result.
        prefs().putInt("CONFIG_ADDSETUPIMAGE", 0).commit();
        SetupActivity form = open(id);
        Intent picked = new Intent().setData(Uri.fromFile(png()));

        menu(form, R.id.action_addimage);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // The picker uses request code 19, which the later direct onActivityResult calls reuse.
        assertEquals(19, picker.requestCode);
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idle();

        String path = picked.getData().getPath();
        // The image row stores the picked file's path, and its deviceid column holds the value of
        // getImageDir for this context.
        assertEquals(id + " " + path + " " + SetupDatabase.getImageDir(form), query("select rcsetup, imagepath, deviceid from image"));
        assertEquals("*", points(form));
        assertTrue(strip(form).getChildAt(0) instanceof ImageView);
        // A picked image without a file path is not stored.
        form.onActivityResult(19, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals(1, count("image"));

        // Four more images bring the strip to five, with the newest highlighted at the end. On
        // reopening, the add action is hidden once five images exist.
        for (int i = 0; i < 4; i++) form.onActivityResult(19, Activity.RESULT_OK, picked);
        assertEquals("....*", points(form));
        SetupActivity reopened = open(id);
        assertFalse(shadowOf(reopened).getOptionsMenu().findItem(R.id.action_addimage).isVisible());

        // Long-pressing the first page and confirming deletes one record. The selection lands on
        // the first page, and the picked file stays on disk.
        longPress(strip(reopened).getChildAt(0));
        press(BUTTON_POSITIVE);
        assertEquals(4, count("image"));
        assertEquals("*...", points(reopened));
        assertTrue(new File(path).exists());
    }

    @Test
    public void typedImageUrlIsDownloadedCachedAndShown() throws Exception {
        byte[] png = Files.readAllBytes(png().toPath());
        // A local server on an ephemeral port serves the PNG at /car.png and answers /busy.png
        // with 503 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/car.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.createContext("/busy.png", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            int id = setup(car(), "Dry", -1, 1000, s -> { });
            // With option 1 the add-image action asks for a URL in a dialog.
            prefs().putInt("CONFIG_ADDSETUPIMAGE", 1).commit();
            SetupActivity form = open(id);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/car.png";

            menu(form, R.id.action_addimage);
            find(dialog().getWindow().getDecorView(), EditText.class).setText(url);
            press(BUTTON_POSITIVE);
            // The download completes asynchronously, so the test polls until the strip's first
            // page is an ImageView.
            await(() -> strip(form).getChildAt(0) instanceof ImageView);

            assertTrue(strip(form).getChildAt(0) instanceof ImageView);
            assertEquals("*", points(form));
            assertEquals(url, query("select imagepath from image where rcsetup = " + id));
            // The record keeps the URL, while the downloaded copy is written as one file in the
            // RCSetup folder of external storage.
            File[] cached = new File(Environment.getExternalStorageDirectory(), "RCSetup").listFiles();
            assertEquals(1, cached.length);

            longPress(strip(form).getChildAt(0));
            press(BUTTON_POSITIVE);
            assertEquals(0, count("image"));
            assertEquals("", points(form));
            // Deleting the image also deletes its cached file.
            assertFalse(cached[0].exists());

            // A download that fails for now keeps the image's record.
            String busy = url.replace("car", "busy");
            menu(form, R.id.action_addimage);
            find(dialog().getWindow().getDecorView(), EditText.class).setText(busy);
            press(BUTTON_POSITIVE);
            // A 503 leaves the strip empty, yet the record with the URL is stored.
            await(() -> points(form).isEmpty());
            assertEquals("", points(form));
            assertEquals(busy, query("select imagepath from image where rcsetup = " + id));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gearLabelStartsCalculatorWhoseBroadcastFillsGears() throws Exception {
        SetupActivity form = screen(SetupActivity.class, "EXTRA_CHASSISID", car());
        // With no calculator app installed, clicking a gear label starts nothing.
        setting(form, R.string.csratio).findViewById(R.id.settingName).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());

        // Registering a launcher activity for the calculator's package makes the next gear-label
        // click start it.
        ComponentName calculator = new ComponentName("com.example.cscalc", "com.example.cscalc.Main");
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        setting(form, R.string.fdrratio).findViewById(R.id.settingName).performClick();
        assertEquals(calculator, shadowOf(form).getNextStartedActivity().getComponent());

        // The calculator's broadcast carries every gear value as a string extra. Once it is
        // handled, these values fill centre ratio, both FDR sides, spur, pinion and gears in the
        // general section.
        form.sendBroadcast(new Intent("com.cscalc.GEARS").putExtra("CSCALC_EXTRA_CS", "1.1")
                .putExtra("CSCALC_EXTRA_FDRFRONT", "2.5").putExtra("CSCALC_EXTRA_FDRREAR", "2.6")
                .putExtra("CSCALC_EXTRA_SPUR", "88").putExtra("CSCALC_EXTRA_PINION", "22")
                .putExtra("CSCALC_EXTRA_GEARS", "5.1"));
        idle();
        String general = text(all(form, R.id.containerBox).get(0));
        assertTrue(general, general.contains("|Centre ratio|1.1|FDR|front|2.5|rear|2.6|Spur|88|Pinion|22|Gears|5.1|"));
    }

    @Test
    public void doubleTapOnEmptySideCopiesTheOtherSide() {
        SetupActivity form = screen(SetupActivity.class, "EXTRA_CHASSISID", car());
        EditText front = field(form, R.string.damper, R.id.settingValueFront);
        EditText rear = field(form, R.string.damper, R.id.settingValueRear);

        // The first click on the empty front side leaves it empty, and the second click copies the
        // rear value. Rear then fills from front the same way.
        rear.setText("Big bore");
        front.performClick();
        assertEquals("", front.getText().toString());
        front.performClick();
        assertEquals("Big bore", front.getText().toString());

        rear.setText("");
        rear.performClick();
        rear.performClick();
        assertEquals("Big bore", rear.getText().toString());
    }

    // --- rules ---

    private static String flags() {
        // Joins the two static reload flags, so "false 0" means both are cleared.
        return SetupDatabase.isReloadPending() + " " + SetupDatabase.getPendingPosition();
    }

    @Test
    public void historyReloadsOnlyWhenPendingAtStoredRowAndClearsFlags() {
        SetupChangesListActivity history = screen(SetupChangesListActivity.class, "EXTRA_SETUP", setupWithTwoChanges(car()));
        ListView changes = list(history);
        ListAdapter first = changes.getAdapter();

        // A stored position without the pending flag does not reload: the adapter object stays the
        // same, yet both flags are cleared.
        SetupDatabase.setPendingPosition(2);
        history.reloadList(true);
        assertSame(first, changes.getAdapter());
        assertEquals("false 0", flags());

        SetupDatabase.setReloadPending(true);
        SetupDatabase.setPendingPosition(2);
        // With the flag set, passing true reloads the list and selects the stored row 2.
        history.reloadList(true);
        idle();
        assertNotSame(first, changes.getAdapter());
        assertEquals(2, changes.getSelectedItemPosition());
        assertEquals("false 0", flags());

        ListAdapter second = changes.getAdapter();
        SetupDatabase.setReloadPending(true);
        SetupDatabase.setPendingPosition(1);
        // Passing false still reloads the list, but the selection goes to row 0 and the stored
        // position 1 is ignored.
        history.reloadList(false);
        idle();
        assertNotSame(second, changes.getAdapter());
        assertEquals(0, changes.getSelectedItemPosition());
        assertEquals("false 0", flags());
    }

    @Test
    public void removingAnImageKeepsSelectionAndPointInRange() throws Exception {
        int id = setup(car(), "Dry", -1, 1000, s -> { });
        String path = png().getPath();
        // Three images on one setup, all pointing at the same file.
        for (int i = 0; i < 3; i++) db().saveImage(new CachedImage(-1, id, i, null, path), SetupDatabase.getImageDir(ctx()));
        SetupActivity form = open(id);
        ViewPager pager = strip(form);
        assertEquals("0 *..", pager.getCurrentItem() + " " + points(form));

        // The middle page, then the last one.
        pager.setCurrentItem(1);
        // Removing page 1 of three keeps index 1, which is now the last page: ".*".
        form.removeChangeImage();
        assertEquals("1 .*", pager.getCurrentItem() + " " + points(form));
        // Removing the last page moves the selection back to index 0.
        form.removeChangeImage();
        assertEquals("0 *", pager.getCurrentItem() + " " + points(form));
        // Removing the only page leaves no points and no pages.
        form.removeChangeImage();
        assertEquals("", points(form));
        assertEquals(0, pager.getChildCount());

        // A strip that was never cleared turns its pages too.
        PagerWithPoints fresh = new PagerWithPoints(form, new LinearLayout(form));
        // Pages added to a new strip with its own point layout can be selected without any earlier
        // removal.
        fresh.addPage(new View(form));
        fresh.addPage(new View(form));
        fresh.selectPage(1);
        assertEquals(1, fresh.getCurrentPage());
    }

    @Test
    public void hiddenSettingsClearAndRefusePushedValues() {
        LinearLayout box = new LinearLayout(ctx());
        DualSettingView fdr = new DualSettingView(ctx(), R.string.fdrratio, box, "2.5", "2.6");
        EditSetting gyro = new EditSetting(ctx(), R.string.gyro, box, "G1");

        // Hiding the front side and the gyro field clears their values, while the rear side keeps
        // 2.6.
        fdr.setFrontVisible(false);
        gyro.setShown(false);
        assertEquals(" 2.6 ", fdr.getFrontValue() + " " + fdr.getRearValue() + " " + gyro.getValue());
        // Values pushed while hidden are dropped, but the visible rear side still accepts 2.7.
        fdr.setFrontValue("3.0");
        gyro.setValue("G2");
        fdr.setRearValue("2.7");
        assertEquals(" 2.7 ", fdr.getFrontValue() + " " + fdr.getRearValue() + " " + gyro.getValue());

        // Once shown again, both sides accept values.
        fdr.setFrontVisible(true);
        gyro.setShown(true);
        fdr.setFrontValue("3.0");
        gyro.setValue("G2");
        assertEquals("3.0 G2", fdr.getFrontValue() + " " + gyro.getValue());
    }
}
