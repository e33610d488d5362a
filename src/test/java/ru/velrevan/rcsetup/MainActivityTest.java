package ru.velrevan.rcsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.velrevan.rcsetup");
        return start(MainActivity.class, launcher);
    }

    private static ListView drawerList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }

    @Test
    public void startOpensDrawerAndChassisSection() {
        MainActivity activity = launch();

        ListView drawer = drawerList(activity);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(5, drawer.getCount());
        assertTrue(drawer.getAdapter().getView(0, null, drawer) instanceof ImageView);
        String[] titles = new String[4];
        for (int i = 1; i <= 4; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            titles[i - 1] = ((TextView) row.findViewById(R.id.text)).getText().toString();
        }
        assertEquals(activity.getString(R.string.title_mychassis), titles[0]);
        assertEquals(activity.getString(R.string.title_about), titles[3]);

        // The chassis section is built under the open drawer, its menu hidden while it is open.
        ListView chassis = (ListView) activity.findViewById(R.id.chassislist);
        assertEquals(activity.getString(R.string.addnewchassis), chassis.getAdapter().getItem(0));
        assertNotNull(shadowOf(activity).getOptionsMenu());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addchassis) != null);

        // Closing it by hand shows the section's title and menu.
        menu(activity, android.R.id.home);
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(activity.getString(R.string.title_mychassis), activity.getActionBar().getTitle());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_addchassis));
    }
}
