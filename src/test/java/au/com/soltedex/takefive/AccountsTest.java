/*
 * Robolectric tests that drive MainActivity's account screens through the AppHost helper and then
 * check both the views and the SQL tables the app writes. Each test starts a fresh activity with
 * AppHost.start and seeds accounts with AppHost.addAccount where it needs them.
 * AppHost.editWebApiData swaps one attribute text for another in the web API data, so a later
 * update or start-up sync has new values to pick up. The accounts list is read as text rows:
 * "ACTIVE ACCOUNT", the active username, "AVAILABLE ACCOUNTS", then every stored account in sort
 * order. So position 1 is the active row and available accounts start at position 3.
 */
package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.ui.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 add, J4 update, J5 choose, J6 delete an account, J12 sync at start. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Reads the toolbar title of the fragment found by tag. The tag must belong to a fragment
     * whose view is already created, because getView is dereferenced directly.
     */
    private static String title(MainActivity activity, String tag) {
        return ((Toolbar) AppHost.fragment(activity, tag).getView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The information tab's visibility follows the active account in these tests: hidden while
     * jsmith is active, shown when anonymous is active or no account is left.
     */
    private static boolean informationTabShown(MainActivity activity) {
        return activity.<BottomNavigationView>findViewById(R.id.navigation).getMenu().findItem(R.id.navigation_information).isVisible();
    }

    /**
     * The first account is added from the empty view's button, because the list has no rows yet.
     * The username field starts as "anonymous" and is overwritten before Done is tapped. Success
     * is judged by the account fragment going away, after which the user, company, templates and
     * images are all expected in the tables.
     */
    @Test
    public void addAccountStoresItsUpdatesAndMakesItActive() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.showTab(activity, R.id.navigation_accounts);
        AppHost.tap(AppHost.fragment(activity, "accounts").getView().findViewById(R.id.emptyView).findViewById(R.id.button));
        View account = AppHost.fragment(activity, "account").getView();
        assertEquals("anonymous", ((EditText) account.findViewById(R.id.editUsername)).getText().toString());
        ((EditText) account.findViewById(R.id.editUsername)).setText("jsmith");
        ((EditText) account.findViewById(R.id.editPassword)).setText("hammer5");
        AppHost.tapAction(account.findViewById(R.id.toolbar), R.id.account_done);

        assertTrue(AppHost.waitFor(() -> AppHost.fragment(activity, "account") == null));
        assertEquals("2", AppHost.scalar("SELECT value FROM configuration WHERE id = 'ACTIVE_USER_ID'"));
        assertEquals("Jane Smith", AppHost.scalar("SELECT name FROM users WHERE username = 'jsmith'"));
        assertEquals("Example Constructions", AppHost.scalar("SELECT name FROM companies WHERE id = 1"));
        assertEquals("2", AppHost.scalar("SELECT COUNT(*) FROM company_form_templates WHERE company_id = 1"));
        assertEquals("hazard", AppHost.scalar("SELECT name FROM form_template_images WHERE form_template_id = 1"));
        assertEquals(Arrays.asList("ACTIVE ACCOUNT", "jsmith", "AVAILABLE ACCOUNTS", "jsmith"), AppHost.rows(activity, "accounts"));
        assertEquals("Take Fives - jsmith", title(activity, "takefives"));
        assertFalse(informationTabShown(activity));
    }

    /**
     * A rejected login must leave the users table empty and keep the "Add Account" screen open,
     * with the server's text in a snackbar.
     */
    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.submitAccount(activity, "jsmith", "wrong");

        assertTrue(AppHost.waitFor(() -> "Invalid username or password.".equals(AppHost.snackbar(activity))));
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM users"));
        assertEquals("Add Account", ((Toolbar) AppHost.fragment(activity, "account").getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * "BJones" differs from the stored "bjones" only in case, yet it is refused, so the duplicate
     * check ignores case. Row 3 is the first available account, shown with a "Disabled - " prefix.
     */
    @Test
    public void aStoredNameIsRefusedAndADisabledUserIsMarked() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "bjones", "spanner2");
        AppHost.submitAccount(activity, "BJones", "spanner2");

        assertTrue(AppHost.waitFor(() -> "'BJones' already exists.".equals(AppHost.snackbar(activity))));
        assertEquals("1", AppHost.scalar("SELECT COUNT(*) FROM users"));
        assertEquals("Disabled - bjones", AppHost.rows(activity, "accounts").get(3));
    }

    /**
     * The observer copes with either kind of notification: onChanged resets the count to the
     * adapter's full size, and onItemRangeInserted adds to it and records where the rows went in.
     */
    @Test
    public void theListIsToldWhereEachNewAccountRowGoes() throws Exception {
        MainActivity activity = AppHost.start();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) AppHost.fragment(activity, "accounts").getView().findViewById(R.id.recycler)).getAdapter();
        // Slot 0 is the count seen through notifications, and slot 1 is the start position of the
        // last insertion, with -1 meaning none yet.
        int[] notified = {0, -1}; // the row count as notified, the last row inserted
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified[0] += itemCount;
                notified[1] = positionStart;
            }
        });

        // Adding jsmith as the first account gives 4 rows: two headers, the active row and one
        // available row.
        AppHost.addAccount(activity, "jsmith", "hammer5");
        assertEquals(4, notified[0]);
        // Anonymous sorts before jsmith, so it is inserted at position 3 and pushes jsmith to 4.
        // The count goes from 4 to 5.
        AppHost.addAccount(activity, "anonymous", "");
        assertEquals(5, notified[0]);
        assertEquals(3, notified[1]);
    }

    /**
     * Tapping the active row at position 1 opens a selection list holding only the usernames. The
     * tick marks the active account, and choosing row 0 moves both the tick and the stored
     * ACTIVE_USER_ID.
     */
    @Test
    public void choosingAnotherAccountMovesTheTickAndTheTakeFives() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "anonymous", "");
        AppHost.addAccount(activity, "jsmith", "hammer5");
        assertEquals(Arrays.asList("ACTIVE ACCOUNT", "jsmith", "AVAILABLE ACCOUNTS", "anonymous", "jsmith"), AppHost.rows(activity, "accounts"));
        assertFalse(informationTabShown(activity));

        AppHost.tapRow(activity, "accounts", 1);
        assertEquals(Arrays.asList("anonymous", "jsmith"), AppHost.rows(activity, "account_selection"));
        assertTicked(activity, false, true);
        AppHost.tapRow(activity, "account_selection", 0);

        assertTicked(activity, true, false);
        assertEquals("1", AppHost.scalar("SELECT value FROM configuration WHERE id = 'ACTIVE_USER_ID'"));
        assertEquals("anonymous", AppHost.rows(activity, "accounts").get(1));
        assertEquals("Take Fives - anonymous", title(activity, "takefives"));
        assertTrue(informationTabShown(activity));
    }

    /**
     * The server's user, company and template names are changed before the update, so each must
     * reach the tables after Done. The template link count staying at 2 shows the update leaves no
     * duplicate links.
     */
    @Test
    public void updateAccountAppliesWhatChangedOnTheServer() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.editWebApiData("name=\"Jane Smith\"", "name=\"Jane Citizen\"");
        AppHost.editWebApiData("name=\"Example Constructions\"", "name=\"Example Builders\"");
        AppHost.editWebApiData("name=\"Take 5\"", "name=\"Take 5 Now\"");

        // Row 3 is jsmith, the only available account. Its edit screen is titled "Update Account"
        // and comes pre-filled with the stored credentials.
        AppHost.tapRow(activity, "accounts", 3);
        View account = AppHost.fragment(activity, "account").getView();
        assertEquals("Update Account", ((Toolbar) account.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("jsmith", ((EditText) account.findViewById(R.id.editUsername)).getText().toString());
        assertEquals("hammer5", ((EditText) account.findViewById(R.id.editPassword)).getText().toString());
        AppHost.tapAction(account.findViewById(R.id.toolbar), R.id.account_done);

        assertTrue(AppHost.waitFor(() -> AppHost.fragment(activity, "account") == null));
        assertEquals("Jane Citizen", AppHost.scalar("SELECT name FROM users WHERE id = 2"));
        assertEquals("Take 5 Now", AppHost.scalar("SELECT name FROM form_templates WHERE id = 1"));
        assertEquals("2", AppHost.scalar("SELECT COUNT(*) FROM company_form_templates"));
        RecyclerView recycler = AppHost.fragment(activity, "accounts").getView().findViewById(R.id.recycler);
        // The result is unused, but the call comes before findViewHolderForAdapterPosition, which
        // returns null for a row that is not laid out.
        AppHost.rows(activity, "accounts");
        assertEquals("Example Builders", ((TextView) recycler.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_sub_title)).getText().toString());
    }

    /**
     * After the rename, the user sorts first in the list. The take five saved afterwards must
     * still be listed, so the list keeps tracking the same user id 2 rather than the old row
     * position.
     */
    @Test
    public void renamingTheActiveAccountKeepsItsTakeFivesListed() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "anonymous", "");
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.editWebApiData("username=\"jsmith\"", "username=\"aaron\""); // now sorts first

        // Position 4 is jsmith, because anonymous sorts ahead of it at 3.
        AppHost.tapRow(activity, "accounts", 4);
        View account = AppHost.fragment(activity, "account").getView();
        ((EditText) account.findViewById(R.id.editUsername)).setText("aaron");
        AppHost.tapAction(account.findViewById(R.id.toolbar), R.id.account_done);
        assertTrue(AppHost.waitFor(() -> AppHost.fragment(activity, "account") == null));
        assertEquals("aaron", AppHost.scalar("SELECT username FROM users WHERE id = 2"));

        AppHost.saveNewTakeFive(activity, "Dig trench", 999999);
        assertEquals(Arrays.asList("Dig trench"), AppHost.rows(activity, "takefives"));
    }

    @Test
    public void deletingAccountsTakesTheirDataAndMovesTheActiveOne() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "anonymous", "");
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.saveNewTakeFive(activity, "Dig trench", R.id.form_submit);
        AppHost.showTab(activity, R.id.navigation_accounts);
        // A successful swipe on the active row would throw IllegalStateException, which this catch
        // does not handle, so the test fails. Only the AssertionError from a refused swipe is
        // expected.
        try {
            AppHost.swipe(activity, "accounts", 1);
            throw new IllegalStateException("the active account row was swiped");
        } catch (AssertionError expected) {
            // the fixed rows can't be swiped
        }

        // Deleting the active account removes its completed forms and makes the remaining account
        // active. Templates survive while another company still links to them.
        AppHost.swipe(activity, "accounts", 4); // jsmith, the active one
        assertNull(AppHost.scalar("SELECT id FROM users WHERE id = 2"));
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM completed_forms"));
        assertEquals("2", AppHost.scalar("SELECT COUNT(*) FROM form_templates")); // anonymous's company uses them
        assertEquals("1", AppHost.scalar("SELECT value FROM configuration WHERE id = 'ACTIVE_USER_ID'"));
        assertEquals(Arrays.asList("ACTIVE ACCOUNT", "anonymous", "AVAILABLE ACCOUNTS", "anonymous"), AppHost.rows(activity, "accounts"));
        assertEquals("Take Fives - anonymous", title(activity, "takefives"));

        // Removing the last account empties every related table, clears ACTIVE_USER_ID to an empty
        // string and brings back the empty view and the plain title.
        AppHost.swipe(activity, "accounts", 3); // the last one
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM users"));
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM companies"));
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM form_templates"));
        assertEquals("0", AppHost.scalar("SELECT COUNT(*) FROM form_template_images"));
        assertEquals("", AppHost.scalar("SELECT value FROM configuration WHERE id = 'ACTIVE_USER_ID'"));
        assertEquals(View.VISIBLE, AppHost.fragment(activity, "accounts").getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals("Take Fives", title(activity, "takefives"));
        assertTrue(informationTabShown(activity));
    }

    /**
     * While the server holds a different password, the saved take five is expected to stop at
     * state 3. The password is restored and the anonymous name changed before relaunching, and the
     * start-up sync is then expected to move the form to state 4, deliver its summary and refresh
     * the other account's name.
     */
    @Test
    public void startUploadsWaitingTakeFivesAndUpdatesEveryAccount() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.addAccount(activity, "anonymous", "");
        AppHost.addAccount(activity, "jsmith", "hammer5");
        AppHost.editWebApiData("password=\"hammer5\"", "password=\"changed\"");
        AppHost.saveNewTakeFive(activity, "Dig trench", R.id.form_submit);
        assertTrue(AppHost.waitFor(() -> "3".equals(AppHost.scalar("SELECT completed_form_state_id FROM completed_forms"))));
        AppHost.editWebApiData("password=\"changed\"", "password=\"hammer5\"");
        AppHost.editWebApiData("name=\"Anonymous\"", "name=\"Guest\"");

        AppHost.launch();

        assertTrue(AppHost.waitFor(() -> "4".equals(AppHost.scalar("SELECT completed_form_state_id FROM completed_forms"))));
        assertEquals("Dig trench", AppHost.webApi.receivedForms().values().iterator().next().get("summary"));
        assertTrue(AppHost.waitFor(() -> "Guest".equals(AppHost.scalar("SELECT name FROM users WHERE id = 1"))));
    }

    /**
     * Checks each selection row in turn: ticked[i] true expects the red check drawable and false
     * the transparent one. The array indices match adapter positions, so rows beyond the array's
     * length go unchecked.
     */
    private static void assertTicked(MainActivity activity, boolean... ticked) {
        RecyclerView recycler = AppHost.fragment(activity, "account_selection").getView().findViewById(R.id.recycler);
        for (int i = 0; i < ticked.length; i++) {
            ImageView tick = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.accessory_view);
            // The Robolectric shadow reports the resource the drawable was built from, which is
            // compared here because the two check drawables cannot be told apart by their view
            // state.
            int drawn = shadowOf(tick.getDrawable()).getCreatedFromResId();
            assertEquals(ticked[i] ? R.drawable.ic_red_baseline_check_24px : R.drawable.ic_transparent_baseline_check_24px, drawn);
        }
    }
}
