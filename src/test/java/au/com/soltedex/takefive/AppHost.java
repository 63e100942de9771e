package au.com.soltedex.takefive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.data.model.IDataItem;
import au.com.soltedex.takefive.ui.utils.FormDataAndGUIPair;

import au.com.soltedex.takefive.ui.Globals;
import au.com.soltedex.takefive.ui.MainActivity;
import au.com.soltedex.takefive.ui.MainPresenter;
import au.com.soltedex.takefive.ui.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiStandIn;

/**
 * Does the host's part for the launcher and the tests: starts the Web API stand-in on this machine,
 * points Globals.API_URL_ROOT at it and starts the app as Android does; taps as a user would.
 */
public final class AppHost {

    /** The running stand-in, and the copy of its data folder that it serves (tests may edit it). */
    public static WebApiStandIn webApi;
    public static File webApiData;

    private AppHost() {
    }

    /** Starts a new stand-in over a fresh copy of stubs/webapi/data, then launches the app. */
    public static MainActivity start() throws Exception {
        if (webApi != null) {
            webApi.stop();
        }
        webApiData = Files.createTempDirectory("webapi").toFile();
        for (File file : new File("stubs/webapi/data").listFiles()) {
            Files.copy(file.toPath(), new File(webApiData, file.getName()).toPath());
        }
        webApi = new WebApiStandIn(webApiData, 0);
        Globals.API_URL_ROOT = webApi.url();
        return launch();
    }

    /** Launches SplashActivity over the database as it stands, as a new process would. */
    public static MainActivity launch() throws Exception {
        // The presenter keeps its Model in a static field that a new process would not have.
        for (String name : new String[] {"model", "webAPIHelper"}) {
            Field field = MainPresenter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("SplashActivity started nothing");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Volley delivers there from its threads. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The guard reads the wall clock, so real time must pass; the animations want the looper's. */
    private static void pastDoubleTapGuard() throws InterruptedException {
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps a view after the app's double-tap guard (500 ms) has passed. */
    public static void tap(View view) throws InterruptedException {
        pastDoubleTapGuard();
        view.performClick();
        idle();
    }

    /** Taps a toolbar action after the app's double-tap guard has passed. */
    public static void tapAction(Toolbar toolbar, int id) throws InterruptedException {
        pastDoubleTapGuard();
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The fragment with the tag while it is added; a removed one may linger in the back stack. */
    public static Fragment fragment(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    /** Opens Add Account from the Accounts tab's FAB, types the username and password and taps Done. */
    public static void submitAccount(MainActivity activity, String username, String password) throws InterruptedException {
        showTab(activity, R.id.navigation_accounts);
        tap(fragment(activity, "accounts").getView().findViewById(R.id.fab));
        View account = fragment(activity, "account").getView();
        ((EditText) account.findViewById(R.id.editUsername)).setText(username);
        ((EditText) account.findViewById(R.id.editPassword)).setText(password);
        tapAction(account.findViewById(R.id.toolbar), R.id.account_done);
    }

    /** Adds an account as a user does; returns once the Add Account screen has closed. */
    public static void addAccount(MainActivity activity, String username, String password) throws Exception {
        submitAccount(activity, username, password);
        if (!waitFor(() -> fragment(activity, "account") == null)) {
            throw new AssertionError("the account screen did not close: " + snackbar(activity));
        }
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(MainActivity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Swipes a row away as ItemTouchHelper does once a swipe completes; throws for a fixed row. */
    public static void swipe(MainActivity activity, String tag, int position) throws Exception {
        rows(activity, tag);
        RecyclerView recycler = fragment(activity, tag).getView().findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(recycler.getItemDecorationAt(i));
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if ((callback.getMovementFlags(recycler, holder) & ItemTouchHelper.LEFT << 8) == 0) {
                    throw new AssertionError("row " + position + " can't be swiped left");
                }
                callback.onSwiped(holder, ItemTouchHelper.LEFT);
                idle();
                return;
            }
        }
        throw new AssertionError("the list has no swipe");
    }

    /** Changes the Web API stand-in's data, as an administrator would on the server. */
    public static void editWebApiData(String from, String to) throws Exception {
        File file = new File(webApiData, "data.xml");
        String data = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        if (!data.contains(from)) {
            throw new AssertionError("no " + from);
        }
        Files.write(file.toPath(), data.replace(from, to).getBytes("UTF-8"));
    }

    public static void showTab(MainActivity activity, int item) {
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
            .setSelectedItemId(item);
        idle();
    }

    /** The titles of the rows that a fragment's list shows now. */
    public static List<String> rows(MainActivity activity, String tag) {
        RecyclerView recycler = fragment(activity, tag).getView().findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row of a fragment's list at the given position. */
    public static void tapRow(MainActivity activity, String tag, int position) throws InterruptedException {
        rows(activity, tag);
        RecyclerView recycler = fragment(activity, tag).getView().findViewById(R.id.recycler);
        tap(recycler.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The open form's data item with the given id. */
    public static IDataItem formItem(MainActivity activity, String id) throws Exception {
        Field field = fragment(activity, "form").getClass().getDeclaredField("mFormDataAndGUIPair");
        field.setAccessible(true);
        for (IDataItem item : ((FormDataAndGUIPair) field.get(fragment(activity, "form"))).InstantiatedFormTemplate.dataItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        throw new AssertionError("no form item " + id);
    }

    /** Opens the template list from the Take Fives FAB. */
    public static void openTemplates(MainActivity activity) throws InterruptedException {
        showTab(activity, R.id.navigation_takefives);
        tap(fragment(activity, "takefives").getView().findViewById(R.id.fab));
    }

    /** Opens a new "Take 5" from the Take Fives FAB and its template list. */
    public static void openNewTakeFive(MainActivity activity) throws InterruptedException {
        openTemplates(activity);
        tapRow(activity, "template_selection", rows(activity, "template_selection").indexOf("Take 5"));
    }

    /** Starts a new "Take 5", types the task and taps the form's action with the given id. */
    public static void saveNewTakeFive(MainActivity activity, String task, int action) throws Exception {
        openNewTakeFive(activity);
        formItem(activity, "task").setValue(task);
        tapAction(fragment(activity, "form").getView().findViewById(R.id.toolbar), action);
        if (!waitFor(() -> fragment(activity, "form") == null)) {
            throw new AssertionError("the form did not close");
        }
    }

    /** One value from the app's database, read beside the app. */
    public static String scalar(String sql, String... args) {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("take5.2.0.0-prepopulated.db3");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
