package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.soltedex.takefive.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: one installation id, generated on first use, kept and sent with every upload. */
@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

    @Test
    public void oneInstallationIdIsKeptAndSentWithEveryUpload() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "Dig trench", R.id.form_submit);
        AppHost.saveNewTakeFive(activity, "Lift beam", R.id.form_submit);

        assertTrue(AppHost.waitFor(() -> AppHost.webApi.receivedForms().size() == 2));
        String stored = AppHost.scalar("SELECT value FROM configuration WHERE id = 'INSTALLATION_ID'");
        // The stored id must be exactly 36 uppercase hex digits or hyphens.
        assertTrue(stored.matches("[0-9A-F-]{36}"));
        for (java.util.Map<String, String> form : AppHost.webApi.receivedForms().values()) {
            assertEquals(stored, form.get("installation_id"));
        }
    }
}
