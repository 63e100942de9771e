/*
 * Checks the Settings tab (the version row and the intent each tapped row starts), the Information
 * tab's button, and DataManager reading companies, users and roles from the database. The tab
 * tests read started activity intents from the Robolectric application shadow. The data test
 * writes rows straight through DbOpenHelper, then reads them back with DataManager.
 */
package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.data.DataManager;
import au.com.soltedex.takefive.data.db.DbOpenHelper;
import au.com.soltedex.takefive.data.model.Role;
import au.com.soltedex.takefive.data.model.User;
import au.com.soltedex.takefive.ui.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13 the Settings tab, J14 the Information tab, J17 the data access facade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDataTest {

    /**
     * Takes the next started intent off the shadow's queue, so each call must follow its own tap.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsShowsTheVersionAndStartsEachRowsIntent() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.showTab(activity, R.id.navigation_settings);
        AppHost.rows(activity, "settings");
        RecyclerView recycler = AppHost.fragment(activity, "settings").getView().findViewById(R.id.recycler);
        // The accessory view of the row at adapter position 1 shows the version name with the
        // version code in brackets.
        assertEquals("3.1.3 (12)", ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.accessory_view)).getText().toString());

        // Rows 3, 4 and 5 start a mail intent, a store listing and the privacy policy page, in
        // that order.
        AppHost.tapRow(activity, "settings", 3);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@safetyforms.example", mail.getDataString());
        AppHost.tapRow(activity, "settings", 4);
        assertEquals("market://details?id=au.com.soltedex.takefive", started().getDataString());
        AppHost.tapRow(activity, "settings", 5);
        Intent privacy = started();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://safetyforms.example/privacy-policy/", privacy.getDataString());
    }

    @Test
    public void informationButtonOpensTheWebSite() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.showTab(activity, R.id.navigation_information);
        AppHost.tap(AppHost.fragment(activity, "information").getView().findViewById(R.id.button));

        Intent site = started();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://safetyforms.example/", site.getDataString());
    }

    @Test
    public void dataManagerReturnsEachTablesRows() {
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        // A new database has no companies or users but already holds two roles, Administrator
        // first.
        assertTrue(dataManager.getAllCompanies().isEmpty());
        assertTrue(dataManager.getAllUsers().isEmpty());
        ArrayList<Role> roles = dataManager.getAllRoles();
        assertEquals(2, roles.size());
        assertEquals("Administrator", roles.get(0).name);

        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Inserted straight through SQL, so only DataManager's reading of these rows is under
        // test.
        db.execSQL("INSERT INTO companies (id, name, role_id, time_zone, update_date) VALUES (7, 'Acme', 1, 'UTC', 1700000000)");
        db.execSQL("INSERT INTO users (id, company_id, role_id, username, email, name, password, disabled, validated, master_update_date, update_date) "
            + "VALUES (9, 7, 2, 'kim', 'kim@acme.example', 'Kim', 'pw', 1, 0, 1700000000, 1700000100)");
        // The connection is closed before DataManager reads.
        db.close();

        assertEquals("Acme", dataManager.getAllCompanies().get(0).name);
        ArrayList<User> users = dataManager.getAllUsers();
        assertEquals(1, users.size());
        User kim = users.get(0);
        assertEquals(9, kim.id);
        assertEquals(7, kim.companyId);
        assertEquals("kim", kim.username);
        // The stored 1 in the disabled column reads as true.
        assertTrue(kim.disabled);
        // update_date holds seconds; the user's date holds milliseconds, so 1700000100 becomes
        // 1700000100000.
        assertEquals(1700000100000L, kim.updateDate.getTime());
    }
}
