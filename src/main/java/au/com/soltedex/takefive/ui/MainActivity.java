/*
 * Runs the app's main screen: a bottom navigation bar over four tab fragments that are all added
 * once in onCreate and then switched by showing one and hiding the rest, plus overlay forms added
 * onto root_view with back stack entries. The activity is a thin view layer: tab taps and fragment
 * callbacks go to the MainPresenter singleton, and the presenter drives the UI back through the
 * IMainView methods, which send data either to the held tab fragments or to overlay fragments
 * looked up by tag. The activity attaches itself to the presenter in onCreate and detaches in
 * onDestroy. Location updates start two seconds after creation and then follow onResume and
 * onPause, saving a form may bring up a Play in-app review prompt, and an image-picker result is
 * read into fields.
 */
package au.com.soltedex.takefive.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.User;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing every fragment's listener interface lets each fragment reach the presenter through
 * this activity, and implementing IMainView lets the presenter update those fragments, so one
 * object carries calls in both directions.
 */
public class MainActivity extends AppCompatActivity implements

    IMainView,
    TakeFivesFragment.OnFragmentInteractionListener,
    AccountsFragment.OnFragmentInteractionListener,
    AccountFragment.OnFragmentInteractionListener,
    TemplateSelectionFragment.OnFragmentInteractionListener,
    FormFragment.OnFragmentInteractionListener,
    AccountSelectionFragment.OnFragmentInteractionListener,
    SettingsFragment.OnFragmentInteractionListener

{
    /**
     * The four tab fragments created in onCreate stay added for the life of the activity, so the
     * show and hide transactions and the display and notify methods below use these fields
     * directly instead of looking the fragments up by tag.
     */
    private AccountsFragment mAccountsFragment;
    private TakeFivesFragment mTakeFivesFragment;
    private SettingsFragment mSettingsFragment;
    private InformationFragment mInformationFragment;

    /**
     * Request codes for requestPermissions; coarse and fine location are asked for in separate
     * calls, each with its own code.
     */
    private int MY_PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private int MY_PERMISSION_ACCESS_FINE_LOCATION = 2;
    /**
     * Stays null until registerForLocationUpdates runs two seconds after onCreate, which is why
     * onResume and onPause check it first.
     */
    private LocationService mLocationService = null;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Each case only reports the tap to the presenter; the visible fragment changes only
            // through the show methods further down.
            switch (item.getItemId()) {

                case R.id.navigation_takefives: {

                    MainPresenter.getInstance().onTakeFivesTabClicked();
                    break;
                }

                case R.id.navigation_accounts: {

                    MainPresenter.getInstance().onAccountsTabClicked();
                    break;
                }

                case R.id.navigation_settings: {

                    MainPresenter.getInstance().onSettingsTabClicked();
                    break;
                }

                case R.id.navigation_information: {

                    MainPresenter.getInstance().onInformationTabClicked();
                    break;
                }
            }

            // Returning true marks the tapped item as selected in the bar, even for an id that
            // matches no case.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null instead of savedInstanceState means the activity restores no fragments from
        // saved state, so after a recreation the only tab fragments present are the four fresh
        // ones added below; the real bundle is used only for the log line.
        super.onCreate(null);

        // Crashlytics log lines are breadcrumbs attached to a later crash report; this one records
        // whether the activity was recreated, and the other lifecycle methods add one each so a
        // report shows the sequence of calls.
        FirebaseCrashlytics.getInstance().log("MainActivity.onCreate savedInstanceState " + (savedInstanceState != null ? "is not null" : "is null"));

        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mTakeFivesFragment = TakeFivesFragment.newInstance();
        mAccountsFragment = AccountsFragment.newInstance();
        mSettingsFragment = SettingsFragment.newInstance("SettingsFragment", "");
        mInformationFragment = InformationFragment.newInstance();

        // All four tabs go in with one transaction and no back stack entry, so Back never removes
        // them; none is hidden here, and takefives is added last, making it the last child of
        // content_frame.
        getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
            .add(R.id.content_frame, mInformationFragment, "information")
            .add(R.id.content_frame, mSettingsFragment, "settings")
            .add(R.id.content_frame, mAccountsFragment, "accounts")
            .add(R.id.content_frame, mTakeFivesFragment, "takefives")
            .commit();

        // The handler is created on the main thread and uses its looper, so
        // registerForLocationUpdates runs on the UI thread 2000 ms after onCreate rather than
        // during it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                registerForLocationUpdates();
            }

        }, 2000);

        // Attaching happens after the tab fields are assigned, so a presenter call that reaches
        // displayTakeFives or the other field-based methods finds its fragment already created.
        MainPresenter.getInstance().attachMainView(this);
    }

    @Override
    protected void onStart() {

        super.onStart();

        FirebaseCrashlytics.getInstance().log("MainActivity.onStart");

        // Runs on every start, including a return from the background, not only the first launch.
        MainPresenter.getInstance().onAppStarted();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("MainActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        FirebaseCrashlytics.getInstance().log("MainActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        FirebaseCrashlytics.getInstance().log("MainActivity.onRestart");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // On the first onResume the service does not exist yet; registerForLocationUpdates resumes
        // it itself once created.
        if (mLocationService != null) {

            mLocationService.resume();
        }

        FirebaseCrashlytics.getInstance().log("MainActivity.onResume");
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Mirrors onResume: once the service exists, each pause here is paired with a resume when
        // the activity comes back.
        if (mLocationService != null) {

            mLocationService.pause();
        }

        FirebaseCrashlytics.getInstance().log("MainActivity.onPause");
    }

    @Override
    protected void onStop() {

        super.onStop();

        FirebaseCrashlytics.getInstance().log("MainActivity.onStop");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        FirebaseCrashlytics.getInstance().log("MainActivity.onDestroy");

        // Pairs with attachMainView in onCreate and passes the same instance, so the presenter is
        // told that this particular view is going away.
        MainPresenter.getInstance().detachMainView(this);
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        FirebaseCrashlytics.getInstance().log("MainActivity.onAttachedToWindow");
    }

    @Override
    public void onLocationChanged(final Location location) {

        // The activity does not use location fixes itself; each one goes straight to the
        // presenter.
        MainPresenter.getInstance().onLocationChanged(location);
    }

    @Override
    public void showTakeFivesTab() {

        // Tabs are switched with show and hide rather than replace, so each fragment keeps its
        // view and state while hidden; each of the four show methods hides the other three,
        // leaving exactly one tab visible, and records no back stack entry, so Back does not step
        // through tabs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.disallowAddToBackStack();
        transaction.show(mTakeFivesFragment);
        transaction.hide(mAccountsFragment);
        transaction.hide(mSettingsFragment);
        transaction.hide(mInformationFragment);
        transaction.commit();
    }

    @Override
    public void showAccountsTab() {

        // Same pattern as showTakeFivesTab, with the accounts tab the one left visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.disallowAddToBackStack();
        transaction.show(mAccountsFragment);
        transaction.hide(mTakeFivesFragment);
        transaction.hide(mSettingsFragment);
        transaction.hide(mInformationFragment);
        transaction.commit();
    }

    @Override
    public void showSettingsTab() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.disallowAddToBackStack();
        transaction.show(mSettingsFragment);
        transaction.hide(mTakeFivesFragment);
        transaction.hide(mAccountsFragment);
        transaction.hide(mInformationFragment);
        transaction.commit();
    }

    @Override
    public void showInformationTab() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.disallowAddToBackStack();
        transaction.show(mInformationFragment);
        transaction.hide(mTakeFivesFragment);
        transaction.hide(mAccountsFragment);
        transaction.hide(mSettingsFragment);
        transaction.commit();
    }

    @Override
    public void addInformationTab() {

        // Only the menu item's visibility changes; the information fragment stays added to
        // content_frame either way, so removing the item does not by itself hide an information
        // tab that is showing.
        BottomNavigationView navView = findViewById(R.id.navigation);
        MenuItem infoMenuItem = navView.getMenu().findItem(R.id.navigation_information);
        infoMenuItem.setVisible(true);
    }

    @Override
    public void removeInformationTab() {

        BottomNavigationView navView = findViewById(R.id.navigation);
        MenuItem infoMenuItem = navView.getMenu().findItem(R.id.navigation_information);
        infoMenuItem.setVisible(false);
    }

    private void registerForLocationUpdates() {

        // requestPermissions returns at once and the answer arrives later, so both requests can be
        // issued before the user has seen either dialog.
        if (ContextCompat.checkSelfPermission(this,

            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSION_ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this,

            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSION_ACCESS_FINE_LOCATION);
        }

        // The service is created whether or not the permissions above have been granted yet,
        // since requestPermissions returns before the user answers. It is resumed here when the
        // activity is, because the onResume that already ran saw a null service; after a pause
        // in the first two seconds, the next onResume resumes it.
        mLocationService = new LocationService(this);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            mLocationService.resume();
        }
    }

    @Override
    public void showCreateNewAccountForm() {

        // Overlays are added into root_view with a named back stack entry, so Back pops them; the
        // four animations are enter, exit, pop enter and pop exit, so popping plays slide_down.
        // The "account" tag is how displayUser finds this fragment.
        AccountFragment fragment = AccountFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .add(R.id.root_view, fragment, "account")
            .addToBackStack("account")
            .commit();
    }

    @Override
    public void showExistingAccountForm(final int userId) {

        // Same as showCreateNewAccountForm but built for an existing userId; both share the
        // "account" tag, so displayUser reaches whichever account form the lookup finds under it.
        AccountFragment fragment = AccountFragment.newInstance(userId);
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .add(R.id.root_view, fragment, "account")
            .addToBackStack("account")
            .commit();
    }

    @Override
    public void showAccountSelectionForm() {

        // Uses the horizontal slide pair; displayUsers2 finds this fragment by its
        // "account_selection" tag.
        AccountSelectionFragment fragment = AccountSelectionFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
            .add(R.id.root_view, fragment, "account_selection")
            .addToBackStack("account_selection")
            .commit();
    }

    @Override
    public void showTemplateSelectionForm() {

        // The "template_selection" tag is what displayTemplates and
        // dismissTemplateSelectionFormAndNewTakeFiveForm look up.
        TemplateSelectionFragment fragment = TemplateSelectionFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .add(R.id.root_view, fragment, "template_selection")
            .addToBackStack("template_selection")
            .commit();
    }

    @Override
    public void showNewTakeFiveForm(final int formTemplateId) {

        // New and existing forms share the "form" tag, which displayForm and both dismiss methods
        // look up; a new form is built from a template id, an existing one from a completed-form
        // id in showExistingTakeFiveForm.
        FormFragment fragment = FormFragment.newInstance(formTemplateId);
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
            .add(R.id.root_view, fragment, "form")
            .addToBackStack("form")
            .commit();
    }

    @Override
    public void showExistingTakeFiveForm(final String id) {

        FormFragment fragment = FormFragment.newInstance(id);
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
            .add(R.id.root_view, fragment, "form")
            .addToBackStack("form")
            .commit();
    }

    @Override
    public void dismissTemplateSelectionFormAndNewTakeFiveForm() {

        // Expects both a "form" and a "template_selection" fragment to be added; findFragmentByTag
        // returns null otherwise and the calls below throw.
        FormFragment formFragment = ((FormFragment) getSupportFragmentManager().findFragmentByTag("form"));
        Utils.hideTheKeyboard(formFragment);

        TemplateSelectionFragment templateSelectionFragment = (TemplateSelectionFragment) getSupportFragmentManager().findFragmentByTag("template_selection");
        // Clearing the exit transition and running executePendingTransactions makes the template
        // list disappear at once, before the form's removal is even committed, so only the form is
        // seen leaving.
        templateSelectionFragment.setExitTransition(null);
        getSupportFragmentManager().beginTransaction().remove(templateSelectionFragment).commit();
        getSupportFragmentManager().executePendingTransactions();

        // The form slides out toward the bottom here, whereas dismissTakeFiveForm slides it out to
        // the right.
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(Globals.ANIMATION_DURATION);
        formFragment.setExitTransition(slide);
        getSupportFragmentManager().beginTransaction().remove(formFragment).commit();
    }

    @Override
    public void dismissTakeFiveForm() {

        FormFragment formFragment = ((FormFragment) getSupportFragmentManager().findFragmentByTag("form"));
        Utils.hideTheKeyboard(formFragment);

        // Slides right, matching the slide_left entry used when forms are shown.
        Slide slide = new Slide(Gravity.RIGHT);
        slide.setDuration(Globals.ANIMATION_DURATION);
        formFragment.setExitTransition(slide);
        getSupportFragmentManager().beginTransaction().remove(formFragment).commit();
    }

    @Override
    public void onViewCreated(final TakeFivesFragment takeFivesFragment) {

        // The fragment callbacks from here on only forward to the presenter; the presenter answers
        // through the IMainView display and notify methods mixed in among them.
        MainPresenter.getInstance().onViewCreated(takeFivesFragment);
    }

    @Override
    public void onCreateNewTakeFiveClicked() {

        MainPresenter.getInstance().onCreateNewTakeFiveClicked();
    }

    @Override
    public void onCompletedFormClicked(final String id) {

        MainPresenter.getInstance().onCompletedFormClicked(id);
    }

    @Override
    public void onCompletedFormSwipedForDeletion(int position) {

        MainPresenter.getInstance().onCompletedFormSwipedForDeletion(position);
    }

    @Override
    public boolean onIsActiveUserDisabled() {

        // The presenter's answer is returned synchronously, so the fragment gets it on the calling
        // thread.
        return MainPresenter.getInstance().onIsActiveUserDisabled();
    }

    @Override
    public void displayTakeFives(final ArrayList<CompletedForm> completedFormList) {

        // TakeFives tab updates go through the held field, which exists from onCreate on, so no
        // tag lookup is needed.
        mTakeFivesFragment.displayTakeFives(completedFormList);
    }

    @Override
    public void notifyCompletedFormItemInserted(final int index) {

        mTakeFivesFragment.notifyCompletedFormItemInserted(index);
    }

    @Override
    public void notifyCompletedFormItemChanged(final int completedFormIndex) {

        mTakeFivesFragment.notifyCompletedFormItemChanged(completedFormIndex);
    }

    @Override
    public void notifyCompletedFormDataSetChanged() {

        mTakeFivesFragment.notifyCompletedFormDataSetChanged();
    }

    /**
     * The numeric suffixes route user lists to different fragments: displayUsers goes to the
     * accounts tab, displayUsers2 to the account selection overlay, displayUsers3 to settings and
     * displayUsers4 to the TakeFives tab.
     */
    @Override
    public void displayUsers4(final ArrayList<User> userList, final int activeUserIndex) {

        mTakeFivesFragment.displayUsers4(userList, activeUserIndex);
    }

    @Override
    public void notifyActiveUserChanged4(final int userIndex) {

        mTakeFivesFragment.notifyActiveUserChanged4(userIndex);
    }

    @Override
    public void onViewCreated(final TemplateSelectionFragment templateSelectionFragment) {

        MainPresenter.getInstance().onViewCreated(templateSelectionFragment);
    }

    @Override
    public void onTemplateSelected(final int formTemplateId) {

        MainPresenter.getInstance().onTemplateSelected(formTemplateId);
    }

    /**
     * May only be called while the template selection overlay is added; otherwise the lookup gives
     * null and the call on it throws.
     */
    @Override
    public void displayTemplates(final ArrayList<FormTemplate> templateList) {

        ((TemplateSelectionFragment) getSupportFragmentManager().findFragmentByTag("template_selection")).displayTemplates(templateList);
    }

    /**
     * The two overloads tell the presenter how the form was opened: by template id for a new form,
     * by completed-form id for an existing one.
     */
    @Override
    public void onViewCreated(FormFragment formFragment, final int formTemplateId) {

        MainPresenter.getInstance().onViewCreated(formFragment, formTemplateId);
    }

    @Override
    public void onViewCreated(FormFragment formFragment, final String id) {

        MainPresenter.getInstance().onViewCreated(formFragment, id);
    }

    @Override
    public void insertCompletedForm(final String data, final String summary, final int formTemplateId, final boolean draft) {

        // A review prompt is attempted after every save, both insert and update, once the
        // presenter has been given the data.
        MainPresenter.getInstance().insertCompletedForm(data, summary, formTemplateId, draft);
        PromptForReviewIfRequired();
    }

    @Override
    public void updateCompletedForm(final String completedFormId, final String data, final String summary, final int formTemplateId, final boolean draft) {

        MainPresenter.getInstance().updateCompletedForm(completedFormId, data, summary, formTemplateId, draft);
        PromptForReviewIfRequired();
    }

    /**
     * Like the other tag-based display methods, this needs a "form" fragment to be added when it
     * is called.
     */
    @Override
    public void displayForm(final FormTemplate template, final HashMap<String, String> preferences) {

        ((FormFragment) getSupportFragmentManager().findFragmentByTag("form")).displayForm(template, preferences);
    }

    /**
     * Handles the image picker result: a single pick arrives through getData, several picks
     * through getClipData, and for each URI the MediaStore DATA column is read with a content
     * resolver query. Any exception in that work is caught and turned into a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        try {

            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK && data != null) {

                final String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // The list is replaced on each matching result, so it holds only the latest
                // selection; after a single pick it stays empty and only imageEncoded is set.
                imagesEncodedList = new ArrayList<>();

                if (data.getData() != null) {

                    // Get the URI (actually the path on the device) of the image the user selected
                    final Uri imageUri = data.getData();

                    // Read the content of the media specified by imageUri, optionally constrained by the where clause
                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

                    try {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imageEncoded = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                }
                else if (data.getClipData() != null) {

                    // Get the URI (actually the path on the device) of the image the user selected
                    ClipData mClipData = data.getClipData();
                    ArrayList<Uri> mArrayUri = new ArrayList<>();

                    // For N clip items the list ends up with all N paths in order and imageEncoded
                    // holds the last; three picks, for example, give a list of three with
                    // imageEncoded equal to the third.
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        final Uri uri = item.getUri();
                        mArrayUri.add(uri);

                        // Read the content of the media specified by the URI, optionally constrained by the where clause
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imageEncoded = cursor.getString(columnIndex);
                            imagesEncodedList.add(imageEncoded);
                        } finally {
                            cursor.close();
                        }
                    }

                    // The logged count is the number of URIs gathered, which equals the clip's
                    // item count.
                    Log.v("LOG_TAG", "Selected Images" + mArrayUri.size());
                }
            } else {

                // Reached for any other request code, a cancelled pick or a null intent.
                Toast.makeText(this, "You haven't picked Image",Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {

            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void displayForm(final CompletedForm completedForm) {

        ((FormFragment) getSupportFragmentManager().findFragmentByTag("form")).displayForm(completedForm);
    }

    @Override
    public void onViewCreated(final AccountsFragment accountsFragment) {

        MainPresenter.getInstance().onViewCreated(accountsFragment);
    }

    @Override
    public void onViewCreated(AccountFragment accountFragment, final int userId) {

        MainPresenter.getInstance().onViewCreated(accountFragment, userId);
    }

    @Override
    public void onCreateNewAccountClicked() {

        MainPresenter.getInstance().onCreateNewAccountClicked();
    }

    @Override
    public void onEditExistingAccountClicked(final int userId) {

        MainPresenter.getInstance().onEditExistingAccountClicked(userId);
    }

    /**
     * Calls that carry an IListener (deletion, validation, updates, selection) pass the fragment's
     * listener to the presenter unchanged; this activity never calls it itself.
     */
    @Override
    public void onAccountSwipedForDeletion(final int index, final IMainPresenter.IListener listener) {

        MainPresenter.getInstance().onAccountSwipedForDeletion(index, listener);
    }

    @Override
    public void onSelectAccountClicked() {

        MainPresenter.getInstance().onSelectAccountClicked();
    }

    @Override
    public void displayUsers(final ArrayList<User> userList, final int activeIndex) {

        // Accounts tab updates go through the held AccountsFragment field rather than a tag
        // lookup.
        mAccountsFragment.displayUsers(userList, activeIndex);
    }

    @Override
    public void notifyUserItemInserted(final int index, final int activeUserIndex) {

        mAccountsFragment.notifyUserItemInserted(index, activeUserIndex);
    }

    @Override
    public void notifyUserItemChanged(final int userIndex) {

        mAccountsFragment.notifyUserItemChanged(userIndex);
    }

    @Override
    public void notifyActiveUserChanged(final int activeUserIndex) {

        mAccountsFragment.notifyActiveUserChanged(activeUserIndex);
    }

    @Override
    public void onViewCreated(final AccountFragment accountFragment) {

        MainPresenter.getInstance().onViewCreated(accountFragment);
    }

    @Override
    public boolean onValidateUserDoesNotExistLocally(final User user) {

        return MainPresenter.getInstance().onValidateUserDoesNotExistLocally(user);
    }

    @Override
    public void onValidateUser(User user, final IMainPresenter.IListener listener) {

        MainPresenter.getInstance().onValidateUser(user, listener);
    }

    @Override
    public void onDownloadAndApplyUpdates(User user, final IMainPresenter.IListener listener) {

        MainPresenter.getInstance().onDownloadAndApplyUpdates(user, listener);
    }

    /**
     * Needs an "account" fragment to be added, as opened by either account form method.
     */
    @Override
    public void displayUser(final User user) {

        ((AccountFragment) getSupportFragmentManager().findFragmentByTag("account")).displayUser(user);
    }

    @Override
    public void onViewCreated(final AccountSelectionFragment accountSelectionFragment) {

        MainPresenter.getInstance().onViewCreated(accountSelectionFragment);
    }

    @Override
    public void onUserSelected(final int userId, final IMainPresenter.IListener listener) {

        MainPresenter.getInstance().onUserSelected(userId, listener);
    }

    /**
     * Needs the "account_selection" overlay to be added when the presenter calls this.
     */
    @Override
    public void displayUsers2(final ArrayList<User> userList, final int activeIndex) {

        ((AccountSelectionFragment) getSupportFragmentManager().findFragmentByTag("account_selection")).displayUsers2(userList, activeIndex);
    }

    @Override
    public void onViewCreated(final SettingsFragment settingsFragment) {

        MainPresenter.getInstance().onViewCreated(settingsFragment);
    }

    @Override
    public void displayUsers3(final ArrayList<User> userList, final int activeIndex) {

        // Settings updates go through the held SettingsFragment field.
        mSettingsFragment.displayUsers3(userList, activeIndex);
    }

    @Override
    public void notifyActiveUserChanged3(final int activeUserIndex) {

        mSettingsFragment.notifyActiveUserChanged3(activeUserIndex);
    }

    /**
     * Utils.shouldPromptForReview decides whether to try; the Play review API then requests a
     * ReviewInfo asynchronously and launches the flow only if that request succeeded, so a failed
     * request ends without a prompt or a retry.
     */
    private void PromptForReviewIfRequired() {

        if (Utils.shouldPromptForReview()) {

            ReviewManager manager = ReviewManagerFactory.create(this);

            Task<ReviewInfo> request = manager.requestReviewFlow();

            // The listener runs when the request completes and uses this activity, captured by the
            // lambda, to launch the flow.
            request.addOnCompleteListener(task -> {

                if (task.isSuccessful()) {

                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);

                    flow.addOnCompleteListener(task2 -> {

                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                }
            });
        }
    }

    //
    // Multiple photo
    //
    private int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Paths read from the picker result: imageEncoded holds the last path read, imagesEncodedList
     * every path from a multiple pick.
     */
    private String imageEncoded;
    private List<String> imagesEncodedList;

}
