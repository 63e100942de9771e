/*
 * Checks a fresh start and the tab bar. After a start over empty data the version fields, the four
 * tab items and the selected Take Fives tab with its empty view are asserted. Each tab is then
 * selected in turn, and every tagged fragment is checked to be shown only when its own tab is
 * selected.
 */
package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.soltedex.takefive.ui.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 start the app, J2 switch tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTakeFivesEmptyViewAndFourTabs() throws Exception {
        MainActivity activity = AppHost.start();

        // The version is read from static fields on Application, which the launch must have filled
        // in.
        assertEquals("3.1.3", Application.mVersionName);
        assertEquals(12, Application.mVersionCode);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(4, navigation.getMenu().size());
        assertTrue(navigation.getMenu().findItem(R.id.navigation_information).isVisible());
        assertEquals(R.id.navigation_takefives, navigation.getSelectedItemId());
        View takeFives = activity.getSupportFragmentManager().findFragmentByTag("takefives").getView();
        assertEquals(View.VISIBLE, takeFives.findViewById(R.id.emptyView).getVisibility());
        assertEquals("No Take Fives", ((TextView) takeFives.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void eachTabShowsOnlyItsFragment() throws Exception {
        MainActivity activity = AppHost.start();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The order ends on Take Fives, so the last pass returns to the starting tab; each entry
        // matches the tag at the same index.
        int[] items = {R.id.navigation_accounts, R.id.navigation_settings, R.id.navigation_information, R.id.navigation_takefives};
        String[] tags = {"accounts", "settings", "information", "takefives"};

        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            AppHost.idle();
            for (String tag : tags) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                // The tag is the assertion message, so a failure names the fragment. All four
                // fragments stay added and are hidden rather than removed.
                assertEquals(tag, tag.equals(tags[i]), !fragment.isHidden());
            }
        }
    }
}
