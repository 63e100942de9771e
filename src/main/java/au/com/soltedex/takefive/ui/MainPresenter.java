/*
 * Mediates between the main screen's views and a shared Model and WebAPIHelper. View events come
 * in, the presenter reads or changes the model's users, active user, completed forms and location,
 * and then tells the attached IMainView what to show or which list rows changed. A single instance
 * is created eagerly, while getInstance creates the static Model and WebAPIHelper on first use, so
 * getInstance must run before any other method touches them. attachMainView must come before any
 * call that uses mainView. Uploads and update downloads go through WebAPIHelper callbacks, which
 * write results back into the model and then refresh the view.
 */
package au.com.soltedex.takefive.ui;

import android.location.Location;

import au.com.soltedex.takefive.Application;
import au.com.soltedex.takefive.data.model.CompanyFormTemplate;
import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.Model;
import au.com.soltedex.takefive.data.model.User;
import au.com.soltedex.takefive.data.webapi.WebAPIHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/** The MainPresenter is our data access layer, any Model is mediated with, and through, this class */
public class MainPresenter implements IMainPresenter {

    /**
     * Built when the class loads; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static MainPresenter instance = new MainPresenter();

    /**
     * Static and shared by every caller; if the Model constructor throws, this stays null and the
     * next getInstance call tries again.
     */
    private static Model model = null;
    private static WebAPIHelper webAPIHelper = null;

    /**
     * Set by attachMainView and cleared by detachMainView; the event handlers call it without a
     * null check, so they assume a view is attached.
     */
    private IMainView mainView = null;

    private MainPresenter() {
        super();

    }

    /**
     * Creates the model and web helper lazily on each call where they are still null, then returns
     * the same instance every time.
     */
    public static MainPresenter getInstance() {
        if (model == null) {
            try {
                model = new Model(Application.getContext());
            } catch (Exception e) {
                e.toString();
            }
        }
        if (webAPIHelper == null) {
            webAPIHelper = new WebAPIHelper();
        }

        return instance;
    }

    @Override
    public void attachMainView(IMainView mainView) {
        this.mainView = mainView;

        // Hides the information tab only for a real signed-in account; when there is no active
        // user or it is "anonymous", the tab is left as the view already has it.
        if (model.mActiveUser != null && model.mActiveUser.username.equals("anonymous") == false) {
            this.mainView.removeInformationTab();
        }
    }

    @Override
    public void detachMainView(IMainView mainView) {
        this.mainView = null;
    }

    @Override
    public void onTakeFivesTabClicked() {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onTakeFivesTabClicked");

        mainView.showTakeFivesTab();
    }

    @Override
    public void onAccountsTabClicked() {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onAccountsTabClicked");

        mainView.showAccountsTab();
    }

    @Override
    public void onSettingsTabClicked() {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onSettingsTabClicked");

        mainView.showSettingsTab();
    }

    @Override
    public void onInformationTabClicked() {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onInformationTabClicked");

        mainView.showInformationTab();
    }

    @Override
    public void onLocationChanged(Location location) {
        FirebaseCrashlytics.getInstance().log("MainPresenter.onLocationChanged");

        // Only stored on the shared model; no view update follows.
        this.model.mLocation = location;
    }

    @Override
    public void onAppStarted() {
        // if there is an active user and there are completed forms on those users that are in an error
        // state and/or there are items pending uploading, we should attempt to upload them.
        if( this.model.mActiveUser != null ) {
            // Only the active user's forms are retried here; forms of other users are not uploaded
            // at start-up.
            ArrayList<CompletedForm> completedForms = this.model.getCompletedFormsThatAreInErrorOrPendingUpload(this.model.mActiveUser);

            if( completedForms.size() != 0 ) {
                // we have at least 1 completed form that needs to be uploaded - so crack on and do it...
                WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback callback = new WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback() {
                    @Override
                    public void onStateOrErrorChanged(ArrayList<CompletedForm> completedForms) {
                        // Saves the new states and refreshes the whole list, since a batch upload
                        // can change several rows at once.
                        model.updateCompletedForms(completedForms);
                        mainView.notifyCompletedFormDataSetChanged();
                    }
                };

                webAPIHelper.postCompletedForms(this.model.getInstallation(), this.model.mActiveUser, completedForms, callback);
            }

        }

        // look for updates for all users...
        for (User u: this.model.mUsers) {
            // Passes a null listener, so progress and errors for these background checks are not
            // reported, though the view is still refreshed on success.
            this.onDownloadAndApplyUpdates(u, null);
        }
    }

    @Override
    public void onViewCreated(TakeFivesFragment fragment) {
        // With no active user an empty list is shown, so the view never receives null.
        ArrayList<CompletedForm> completedForms = null;

        if( this.model.mActiveUser != null ) {
            completedForms = this.model.mActiveUser.completedForms;
        } else {
            completedForms = new ArrayList<CompletedForm>();
        }

        this.mainView.displayTakeFives(completedForms);
        // The selected position is -1 when there is no active user.
        this.mainView.displayUsers4(this.model.mUsers, this.model.mActiveUser != null ? this.model.mUsers.indexOf(this.model.mActiveUser): -1);
    }

    @Override
    public void onCreateNewTakeFiveClicked() {
        this.mainView.showTemplateSelectionForm();
    }

    @Override
    public void onCompletedFormClicked(String id) {
        this.mainView.showExistingTakeFiveForm(id);
    }

    @Override
    public void onCompletedFormSwipedForDeletion(int index) {
        // The index is a position in the active user's completedForms list, which is the list
        // shown in the take-fives view.
        this.model.deleteCompletedFormAtIndex(this.model.mActiveUser, index);
    }

    @Override
    public boolean onIsActiveUserDisabled() {
        boolean isDisabled = (this.model.mActiveUser != null && this.model.mActiveUser.disabled == true);
        return isDisabled;
    }

    @Override
    public void onViewCreated(TemplateSelectionFragment fragment) {
        ArrayList<FormTemplate> formTemplates = new ArrayList<FormTemplate>();

        if( this.model.mActiveUser != null ) {
            // Builds the list from the active user's company templates; with no active user the
            // view gets an empty list.
            for (CompanyFormTemplate t: this.model.mActiveUser.company.companyFormTemplates) {
                formTemplates.add(t.formTemplate);
            }
        }

        this.mainView.displayTemplates(formTemplates);
    }

    @Override
    public void onTemplateSelected(int formTemplateId) {
        this.mainView.showNewTakeFiveForm(formTemplateId);
    }

    @Override
    public void onViewCreated(FormFragment fragment, int formTemplateId) {
        FormTemplate formTemplate = null;

        // Requires an active user; if no company template has this id, formTemplate stays null and
        // null is passed to displayForm.
        for (CompanyFormTemplate t: this.model.mActiveUser.company.companyFormTemplates) {
            if( t.formTemplate.id == formTemplateId ) {
                formTemplate = t.formTemplate;
                break;
            }
        }

        // Maps the placeholder keys "_USER_" and "_DATE_" to the active user's name and the
        // current time for the form to fill in.
        HashMap<String,String> subsitutableValues = new HashMap<String,String>();
        subsitutableValues.put("_USER_", this.model.mActiveUser.name);
        // The pattern gives an abbreviated day name, two-digit day, abbreviated month, four-digit
        // year and 24-hour time, using the default locale and time zone.
        subsitutableValues.put("_DATE_", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss").format(new Date()));

        this.mainView.displayForm(formTemplate, subsitutableValues);
    }

    @Override
    public void onViewCreated(FormFragment fragment, String id) {
        CompletedForm completedForm = null;

        // Matches on the string id; if none matches, null is passed to displayForm.
        for (CompletedForm f: this.model.mActiveUser.completedForms) {
            if( f.id.equals(id) ) {
                completedForm = f;
                break;
            }
        }

        this.mainView.displayForm(completedForm);
    }

    @Override
    public void insertCompletedForm(String data, String summary, int formTemplateId, boolean draft) {
        // The model is expected to insert the new form at position 0 of the active user's
        // completedForms, which the row notification and the upload below both rely on.
        this.model.insertCompletedForm(this.model.mActiveUser, data, summary, formTemplateId, draft);
        this.mainView.notifyCompletedFormItemInserted(0); // since this always appears at the top of the list
        this.mainView.dismissTemplateSelectionFormAndNewTakeFiveForm();

        // The upload is requested only when draft is false.
        if( draft == false ) {
            // request that the currently installed and inserted form be POSTed to the server
            WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback callback = new WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback() {
                // Only the inserted row at position 0 is refreshed, because just one form was
                // sent.
                @Override
                public void onStateOrErrorChanged(ArrayList<CompletedForm> completedForms) {
                    model.updateCompletedForms(completedForms);
                    mainView.notifyCompletedFormItemChanged(0);
                }
            };

            ArrayList<CompletedForm> completedForms = new ArrayList<CompletedForm>();
            // Picks the form just inserted at the front of the list, so the upload contains
            // exactly that one form.
            completedForms.add(this.model.mActiveUser.completedForms.get(0));
            webAPIHelper.postCompletedForms(this.model.getInstallation(), this.model.mActiveUser, completedForms, callback);
        }
    }

    @Override
    public void updateCompletedForm(String completedFormId, String data, String summary, int formTemplateId, boolean draft) {
        int index = 0;

        this.model.updateCompletedForm(this.model.mActiveUser, completedFormId, data, summary, formTemplateId, draft);
        // The index is looked up after the update and used both for the row notification and to
        // fetch the form for upload, so it must be a position in the active user's completedForms.
        index = this.model.getIndexOfCompleteForm(completedFormId);
        this.mainView.notifyCompletedFormItemChanged(index);
        this.mainView.dismissTakeFiveForm();

        if( draft == false ) {
            // request that the currently installed and inserted form be POSTed to the server
            int finalIndex = index;
            // The anonymous callback can only capture effectively final locals, and index is
            // assigned twice, hence the copy in finalIndex.
            WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback callback = new WebAPIHelper.ICompletedFormsStateOrErrorChangeCallback() {
                @Override
                public void onStateOrErrorChanged(ArrayList<CompletedForm> completedForms) {
                    model.updateCompletedForms(completedForms);
                    mainView.notifyCompletedFormItemChanged(finalIndex);
                }
            };

            ArrayList<CompletedForm> completedForms = new ArrayList<CompletedForm>();
            completedForms.add(this.model.mActiveUser.completedForms.get(index));
            webAPIHelper.postCompletedForms(this.model.getInstallation(), this.model.mActiveUser, completedForms, callback);
        }
    }

    @Override
    public void onViewCreated(AccountsFragment fragment) {
        // Same selection rule as the other user lists: -1 when no user is active.
        this.mainView.displayUsers(this.model.mUsers, this.model.mActiveUser != null ? this.model.mUsers.indexOf(this.model.mActiveUser) : -1);
    }

    @Override
    public void onCreateNewAccountClicked() {
        this.mainView.showCreateNewAccountForm();
    }

    @Override
    public void onEditExistingAccountClicked(int userId) {
        this.mainView.showExistingAccountForm(userId);
    }

    /**
     * If the deleted user was active, the first remaining user becomes active, or none if the
     * list is now empty. Any exception goes to listener.onErrorResponse instead of being thrown.
     */
    @Override
    public void onAccountSwipedForDeletion(int position, IMainPresenter.IListener listener) {
        try {
            // The user is fetched before deletion so its id can still be compared with the active
            // user; an out-of-range position throws and is reported through onErrorResponse.
            User user = this.model.mUsers.get(position);
            this.model.deleteUserAtIndex(position);

            // Compares ids rather than object references to decide whether the active account was
            // the one removed.
            if (this.model.mActiveUser != null && user.id == this.model.mActiveUser.id) {
                if (this.model.mUsers.size() > 0) {
                    this.model.setActiveUser(Integer.valueOf(this.model.mUsers.get(0).id));
                } else {
                    this.model.setActiveUser(null);
                }

                // refresh the take fives UI since the take fives take
                // their value from the active user...
                ArrayList<CompletedForm> completedForms = null;

                if( this.model.mActiveUser != null ) {
                    completedForms = this.model.mActiveUser.completedForms;
                } else {
                    completedForms = new ArrayList<CompletedForm>();
                }

                // Shows the new active user's forms, or an empty list when no accounts remain.
                this.mainView.displayTakeFives(completedForms);
            }

            // The listener receives the new active position, or -1 when no user is active, before
            // the tab and selection updates run.
            listener.onResponse(this.model.mActiveUser != null ? this.model.mUsers.indexOf(this.model.mActiveUser) : -1, null, null, null, null);

            // The information tab is shown whenever there is no active user or it is "anonymous",
            // and hidden otherwise.
            if (this.model.mActiveUser == null || this.model.mActiveUser.username.equals("anonymous") == true) {
                this.mainView.addInformationTab();
            } else {
                this.mainView.removeInformationTab();
            }

            this.mainView.notifyActiveUserChanged4(this.model.mActiveUser != null ? this.model.mUsers.indexOf(this.model.mActiveUser): -1);
        } catch (Exception e) {
            listener.onErrorResponse(e.getLocalizedMessage());
        }
    }

    @Override
    public void onSelectAccountClicked() {
        this.mainView.showAccountSelectionForm();
    }

    @Override
    public void onViewCreated(AccountFragment fragment) {
        // A blank account uses id -1, which onDownloadAndApplyUpdates later treats as a newly
        // added account.
        User u = new User();

        // When no accounts exist yet, the form is prefilled as "anonymous"; otherwise the username
        // is left empty for entry.
        if( this.model.mUsers.size() == 0 ) {
            u.id = -1;
            u.username = "anonymous";
            u.password = "";
        } else {
            u.id = -1;
            u.username = "";
            u.password = "";
        }

        this.mainView.displayUser(u);
    }

    @Override
    public void onViewCreated(AccountFragment fragment, int userId) {
        // If no user has this id, nothing is displayed.
        for (User u: this.model.mUsers) {
            if( u.id == userId) {
                this.mainView.displayUser(u);
                break;
            }
        }
    }

    @Override
    public boolean onValidateUserDoesNotExistLocally(User user) {
        boolean result = true;

        for (User u: this.model.mUsers) {
            // Usernames are compared case-insensitively, so "Bob" and "bob" count as the same user
            // and the result is false.
            if( u.username.toLowerCase().equals(user.username.toLowerCase())) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public void onValidateUser(User user, IListener listener) {
        this.webAPIHelper.validateUser(user, listener);
    }

    @Override
    public void onDownloadAndApplyUpdates(User user, IMainPresenter.IListener listener) {
        // Wraps the caller's listener; every forward checks for null because onAppStarted passes
        // no listener.
        IListener callback = new IListener() {
            @Override
            public void onResponse(Object result, Object param2, Object param3, Object param4, Object param5) {
                if( listener != null ) {
                    listener.onProgress("Applying updates.");
                }

                try {
                    // The response is expected as raw JSON bytes; a wrong type or a failure in
                    // applyUpdate lands in the catch below.
                    byte[] jsonBytes = (byte[]) result;
                    User updatedUser = model.applyUpdate(jsonBytes);

                    // An id of -1 marks an account being added for the first time.
                    if( user.id == -1 ) {
                        // when an account is first added so we will have an id of -1
                        // so use the updated user id to set the user as the 'active' user.
                        model.setActiveUser(Integer.valueOf(updatedUser.id));
                        // setActiveUser reloaded mUsers, so the new row is found as the active user.
                        mainView.notifyUserItemInserted(model.mUsers.indexOf(model.mActiveUser), model.mActiveUser != null ? model.mUsers.indexOf(model.mActiveUser): -1);
                        // setActiveUser with the id returned by applyUpdate is expected to leave
                        // an active user; if it is null here, the exception is caught and passed
                        // to the listener.
                        mainView.displayTakeFives(model.mActiveUser.completedForms);
                    } else {
                        // The changed row is found with indexOf, so it depends on updatedUser
                        // matching an entry in mUsers.
                        mainView.notifyUserItemChanged(model.mUsers.indexOf(updatedUser));

                        // The take-fives list is only redrawn when the updated user is the one
                        // currently active.
                        if( model.mActiveUser != null && updatedUser.id == model.mActiveUser.id ) {
                            mainView.displayTakeFives(model.mActiveUser.completedForms);
                        }
                    }

                    if( listener != null ) {
                        listener.onResponse(null, null, null, null, null);
                    }

                    // Same information-tab rule as after deletion, applied once the update has
                    // been applied.
                    if (model.mActiveUser == null || model.mActiveUser.username.equals("anonymous") == true) {
                        mainView.addInformationTab();
                    } else {
                        mainView.removeInformationTab();
                    }

                    mainView.notifyActiveUserChanged4(model.mActiveUser != null ? model.mUsers.indexOf(model.mActiveUser): -1);
                } catch (Exception ex) {
                    if( listener != null ) {
                        listener.onErrorResponse(ex.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(String ex) {
                if( listener != null ) {
                    listener.onErrorResponse(ex);
                }
            }

            @Override
            public void onProgress(String status) {
                if( listener != null ) {
                    listener.onProgress(status);
                }
            }
        };

        // Starts the download; all results and errors come back through the callback above.
        this.webAPIHelper.downloadUpdates(user, callback);
    }

    @Override
    public void onViewCreated(AccountSelectionFragment fragment) {
        int index = 0;
        if( this.model.mActiveUser != null ) {
            // The active user's position selects the row in the account list; -1 means none is
            // selected.
            index = this.model.mUsers.indexOf(this.model.mActiveUser);
        } else {
            index = -1;
        }

        this.mainView.displayUsers2(this.model.mUsers, index);
    }

    @Override
    public void onUserSelected(int userId, IMainPresenter.IListener listener) {
        // Selecting the already active user returns early, and the listener is not called at all
        // in that case.
        if( this.model.mActiveUser != null && this.model.mActiveUser.id == userId ) {
            // user was already selected, so do nothing...
            return;
        }

        try {
            this.model.setActiveUser(Integer.valueOf(userId));
            int index = this.model.mUsers.indexOf(this.model.mActiveUser);
            // The listener gets the new position first, then each view list is told the active
            // user changed before the take-fives list is redrawn.
            listener.onResponse(index, null, null, null, null);
            this.mainView.notifyActiveUserChanged(index);
            this.mainView.notifyActiveUserChanged3(index);
            this.mainView.notifyActiveUserChanged4(index);
            // Assumes setActiveUser found the user; if mActiveUser is null, the exception is
            // caught and its message goes to onErrorResponse.
            this.mainView.displayTakeFives(this.model.mActiveUser.completedForms);

            if (this.model.mActiveUser == null || this.model.mActiveUser.username.equals("anonymous") == true) {
                this.mainView.addInformationTab();
            } else {
                this.mainView.removeInformationTab();
            }

            this.mainView.notifyActiveUserChanged4(this.model.mActiveUser != null ? this.model.mUsers.indexOf(this.model.mActiveUser): -1);
        } catch (Exception ex) {
            listener.onErrorResponse(ex.getLocalizedMessage());
        }
    }

    @Override
    public void onViewCreated(SettingsFragment fragment) {
        int index = 0;
        if( this.model.mActiveUser != null ) {
            // Same selection rule as the account selection list: the active user's position, or -1
            // when none.
            index = this.model.mUsers.indexOf(this.model.mActiveUser);
        } else {
            index = -1;
        }

        this.mainView.displayUsers3(this.model.mUsers, index);
    }
}
