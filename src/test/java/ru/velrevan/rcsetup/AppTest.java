/*
 * Gives the Robolectric tests a shared base. A @Before step clears the static database instance
 * and its pending reload state. Static helpers store setups, write a PNG, start activities, click
 * menu items, list rows and dialog buttons, and search view trees. Each helper that triggers work
 * then runs the main looper idle, so posted callbacks and new dialogs are settled before a test
 * asserts. The dialog helpers act on the latest dialog shown, so the call that opens it must come
 * first.
 */
package ru.velrevan.rcsetup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * Shared steps of the tests: a fresh database, starting activities, pressing dialog buttons.
 */
public abstract class AppTest {

    @Before
    public void freshDatabase() throws Exception {
        // Robolectric keeps static fields between tests, and each test has a new data folder.
        Field field = SetupDatabase.class.getDeclaredField("database");
        // The field is private, so reflection has to unlock it. Setting it to null drops the
        // instance left over from an earlier test.
        field.setAccessible(true);
        field.set(null, null);
        // The reload flag and the pending position are static as well, so they are reset to their
        // starting values before each test.
        SetupDatabase.setReloadPending(false);
        SetupDatabase.setPendingPosition(0);
    }

    /** Stores a setup (parent -1) or a revision with the values that {@code values} sets. */
    static int setup(int chassis, String name, int parent, long date, Consumer<Setup> values) {
        Setup s = new Setup();
        s.setChassisId(chassis);
        s.setName(name);
        s.setParentId(parent);
        s.setDate(date);
        // The values run after the key fields are set, so a test can also overwrite them here.
        values.accept(s);
        // The insert must report success. The id is read from s afterwards, so the test depends on
        // the insert filling it in.
        assertTrue(SetupDatabase.getDatabase(RuntimeEnvironment.getApplication()).insertSetup(s, true));
        return s.getId();
    }

    /** A small real PNG file, 40 x 30 px. */
    static File png() throws Exception {
        // Tests later read this 40 px width back from the shown bitmap to prove that this file is
        // the one displayed.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The file goes under the app's files folder, which each test gets fresh, so the fixed
        // name does not meet a file from another test.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create and resume and makes it
        // visible. idle then flushes whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Robolectric records started intents instead of launching them. This call takes the next
        // recorded one, so each call uses up one intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    static boolean menu(Activity activity, int itemId) {
        boolean handled = shadowOf(activity).clickMenuItem(itemId);
        idle();
        return handled;
    }

    static AlertDialog dialog() {
        // The cast holds only for support AlertDialogs. The method returns the dialog that was
        // shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Picks the item of the latest list dialog. */
    static void pick(int index) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        // getChildAt reaches only rows that have been laid out, so index must be one of the list's
        // current children.
        list.performItemClick(list.getChildAt(index), index, 0);
        idle();
    }

    static void click(ListView list, int position) {
        // The row view comes fresh from the adapter instead of the list's children, so the
        // position does not need to be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    static void longClick(ListView list, int position) {
        // The long-click listener is called directly with a fresh row view, skipping touch
        // handling.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /**
     * Searches depth-first in pre-order: the root is tested first, then each child subtree in
     * order, so the first match in that order wins. Returns null when nothing matches.
     */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
