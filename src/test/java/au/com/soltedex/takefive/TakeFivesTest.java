package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.ui.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J7 new, J8 draft, J9 view, J10 finish, J11 delete a take five, J15 location, J16 review. */
@RunWith(RobolectricTestRunner.class)
public class TakeFivesTest {

    /**
     * The form screen's toolbar; its menu holds the save actions only while the form can be
     * edited.
     */
    private static Toolbar formToolbar(MainActivity activity) {
        return AppHost.fragment(activity, "form").getView().findViewById(R.id.toolbar);
    }

    /**
     * Reads the completed_form_state_id of the row with this summary as a string, so it compares
     * with "1", "3" or "4".
     */
    private static String state(String summary) {
        return AppHost.scalar("SELECT completed_form_state_id FROM completed_forms WHERE summary = ?", summary);
    }

    @Test
    public void newTakeFiveIsBuiltStoredListedAndUploaded() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.showTab(activity, R.id.navigation_takefives);
        // With no take fives yet, the empty view's button opens the template list.
        AppHost.tap(AppHost.fragment(activity, "takefives").getView().findViewById(R.id.emptyView).findViewById(R.id.button));
        assertEquals(Arrays.asList("Take 5", "Vehicle Pre-start"), AppHost.rows(activity, "template_selection"));
        AppHost.tapRow(activity, "template_selection", 0);

        assertEquals("Take 5", formToolbar(activity).getTitle().toString());
        RecyclerView form = AppHost.fragment(activity, "form").getView().findViewById(R.id.recycler);
        // Nine rows: every layout kind except the group, which has no view.
        assertEquals(9, form.getAdapter().getItemCount()); // every layout kind but the group, which has no view
        assertEquals("Jane Smith", AppHost.formItem(activity, "worker").getValue());
        // The date fills in as a three-letter day, a comma, a two-digit day, a three-letter month,
        // a four-digit year and a time in hours, minutes and seconds.
        assertTrue(AppHost.formItem(activity, "date").getValue().matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2}"));
        AppHost.formItem(activity, "task").setValue("Dig trench");
        AppHost.formItem(activity, "hazards_controlled").setValue("Controlled");
        AppHost.formItem(activity, "safe_to_start").setValue("Yes");
        AppHost.formItem(activity, "ppe").setValue("Yes");
        AppHost.formItem(activity, "work_type").setValue("Heights");
        AppHost.tapAction(formToolbar(activity), R.id.form_submit);

        // The upload ends asynchronously, so the test waits for state 4 before looking at the list
        // and the server.
        assertTrue(AppHost.waitFor(() -> "4".equals(state("Dig trench"))));
        assertNull(AppHost.fragment(activity, "form"));
        assertEquals(Arrays.asList("Dig trench"), AppHost.rows(activity, "takefives"));
        // Only one form has been uploaded, so the first received entry is this one.
        Map<String, String> received = AppHost.webApi.receivedForms().values().iterator().next();
        assertEquals("Dig trench", received.get("summary"));
        assertEquals("1", received.get("form_template_id"));
        // The data attribute holds the item values as JSON, written with a space after each colon.
        assertTrue(received.get("data").contains("\"work_type\": \"Heights\""));
        assertTrue(received.get("data").contains("\"worker\": \"Jane Smith\""));
    }

    @Test
    public void refusedUploadIsKeptAsAnErrorWithItsMessage() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.editWebApiData("password=\"hammer5\"", "password=\"changed\"");
        AppHost.saveNewTakeFive(activity, "Dig trench", R.id.form_submit);

        assertTrue(AppHost.waitFor(() -> "3".equals(state("Dig trench"))));
        // The stored error begins with the HTTP status code.
        assertTrue(AppHost.scalar("SELECT error FROM completed_forms").startsWith("401: "));
        assertTrue(AppHost.webApi.receivedForms().isEmpty());
    }

    @Test
    public void unsupportedTemplatesAndDisabledUsersGetNoForm() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.openTemplates(activity);
        // Row 1 is the template that needs app version 13.
        AppHost.tapRow(activity, "template_selection", 1); // Vehicle Pre-start needs app version 13
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unsupported Form", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // An empty menu means the refused form offers no way to save.
        assertEquals(0, formToolbar(activity).getMenu().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.fragment(activity, "form") == null));
        // Back is pressed once the form has closed, to leave the template list as well.
        activity.onBackPressed(); // leaves the template list
        assertTrue(AppHost.waitFor(() -> AppHost.fragment(activity, "template_selection") == null));

        // Adding the second account makes it the active user, and that user is disabled.
        AppHost.addAccount(activity, "bjones", "spanner2"); // disabled, and now active
        AppHost.showTab(activity, R.id.navigation_takefives);
        AppHost.tap(AppHost.fragment(activity, "takefives").getView().findViewById(R.id.fab));
        // Tapping the add button then shows only a snackbar and opens no template list.
        assertEquals("The active user is disabled.", AppHost.snackbar(activity));
        assertNull(AppHost.fragment(activity, "template_selection"));
    }

    @Test
    public void draftIsStoredAndNotUploaded() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        // Saved with 999999 instead of R.id.form_submit, so the row stays at state 1.
        AppHost.saveNewTakeFive(activity, "Draft task", 999999);

        assertEquals("1", state("Draft task"));
        Thread.sleep(500);
        AppHost.idle();
        assertTrue(AppHost.webApi.receivedForms().isEmpty());
    }

    @Test
    public void viewingAnUploadedTakeFiveShowsItsValuesReadOnly() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.openNewTakeFive(activity);
        AppHost.formItem(activity, "task").setValue("Dig trench");
        AppHost.formItem(activity, "ppe").setValue("Yes");
        AppHost.tapAction(formToolbar(activity), R.id.form_submit);
        // The form must be uploaded before its row opens read-only.
        assertTrue(AppHost.waitFor(() -> "4".equals(state("Dig trench"))));

        AppHost.tapRow(activity, "takefives", 0);
        assertEquals("Dig trench", AppHost.formItem(activity, "task").getValue());
        assertEquals("Yes", AppHost.formItem(activity, "ppe").getValue());
        // The checkbox and the text item both lose editing, and the toolbar menu is empty.
        assertFalse(AppHost.formItem(activity, "ppe").getIsEditable());
        assertFalse(AppHost.formItem(activity, "task").getIsEditable());
        assertEquals(0, formToolbar(activity).getMenu().size());
    }

    @Test
    public void finishingADraftUploadsThatSameTakeFive() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "Draft task", 999999);
        AppHost.saveNewTakeFive(activity, "Other task", R.id.form_submit);
        assertTrue(AppHost.waitFor(() -> "4".equals(state("Other task"))));
        String draftId = AppHost.scalar("SELECT id FROM completed_forms WHERE summary = 'Draft task'");

        // Row 1 here is the draft; the uploaded form sits at row 0.
        AppHost.tapRow(activity, "takefives", 1);
        assertEquals("Draft task", AppHost.formItem(activity, "task").getValue());
        AppHost.formItem(activity, "task").setValue("Finished task");
        AppHost.tapAction(formToolbar(activity), R.id.form_submit);

        // The upload arrives under the draft's id, so it is the same record and not a new one.
        assertTrue(AppHost.waitFor(() -> AppHost.webApi.receivedForms().containsKey(draftId)));
        assertEquals("Finished task", AppHost.webApi.receivedForms().get(draftId).get("summary"));
        assertTrue(AppHost.waitFor(() -> "4".equals(state("Finished task"))));
        // Still two rows after finishing, so the draft was updated in place.
        assertEquals("2", AppHost.scalar("SELECT COUNT(*) FROM completed_forms"));
    }

    @Test
    public void swipingATakeFiveDeletesIt() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "Draft task", 999999);
        AppHost.showTab(activity, R.id.navigation_takefives);

        // Deleting the only row removes it from the database and brings back the empty view.
        AppHost.swipe(activity, "takefives", 0);

        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM completed_forms"));
        assertEquals(View.VISIBLE, AppHost.fragment(activity, "takefives").getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void newAndUpdatedTakeFivesStoreTheLocation() throws Exception {
        // Permission is granted before start so the app can register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppHost.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the app registers after 2 s
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // This fix must arrive before the save so the new row stores it.
        shadowOf(locationManager).simulateLocation(location(-33.8688, 151.2093));
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "Draft task", 999999);
        // The location is stored as latitude and longitude joined by a comma and a space.
        assertEquals("-33.8688, 151.2093", AppHost.scalar("SELECT location FROM completed_forms"));

        // Two minutes pass so a later fix can be taken up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the app asks for a fix a minute at most
        shadowOf(locationManager).simulateLocation(location(-27.4698, 153.0251));
        AppHost.tapRow(activity, "takefives", 0);
        // Saving the reopened draft again replaces the stored location with the newer fix.
        AppHost.tapAction(formToolbar(activity), 999999);
        assertEquals("-27.4698, 153.0251", AppHost.scalar("SELECT location FROM completed_forms"));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Time and elapsed realtime are set to now, so the fix carries a current timestamp rather
        // than zero.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theFirstSaveAsksForAReview() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "First", 999999);
        // The first save binds one service connection for the review prompt.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        AppHost.saveNewTakeFive(activity, "Second", 999999);
        // The second save is not a prompt under the every-fifth pattern, so the count stays at
        // one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
