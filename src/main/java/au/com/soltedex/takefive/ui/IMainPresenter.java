package au.com.soltedex.takefive.ui;

import android.location.Location;

import au.com.soltedex.takefive.data.model.User;

/**
 * This receives user actions from the views. attachMainView and detachMainView set which IMainView
 * gets the results.
 */
public interface IMainPresenter {
    
    void attachMainView(IMainView mainView);
    
    void detachMainView(IMainView mainView);
    
    void onAppStarted();
    
    void onCreateNewTakeFiveClicked();
    
    void onSelectAccountClicked();
    
    void onTakeFivesTabClicked();
    
    void onInformationTabClicked();
    
    void onAccountsTabClicked();
    
    void onSettingsTabClicked();
    
    /**
     * Asynchronous operations report progress, result or error through the IListener passed in,
     * not through a return value.
     */
    void onUserSelected(int userId, IListener listener);
    
    void onCreateNewAccountClicked();
    
    void onEditExistingAccountClicked(int userId);
    
    void onDownloadAndApplyUpdates(User user, IListener listener);
    
    /**
     * This answers synchronously, unlike onValidateUser, which reports through its listener.
     */
    boolean onValidateUserDoesNotExistLocally(User user);
    
    void onValidateUser(User user, IListener listener);
    
    void onTemplateSelected(int formTemplateId);
    
    void onViewCreated(TakeFivesFragment fragment);
    
    void onCompletedFormClicked(String completedFormId);
    
    void onCompletedFormSwipedForDeletion(int position);
    
    void onViewCreated(AccountsFragment fragment);
    
    void onViewCreated(AccountFragment fragment, int userId);
    
    void onAccountSwipedForDeletion(int position, IListener listener);
    
    boolean onIsActiveUserDisabled();
    
    void onViewCreated(AccountFragment fragment);
    
    void onViewCreated(SettingsFragment fragment);
    
    void onViewCreated(AccountSelectionFragment fragment);
    
    void onViewCreated(TemplateSelectionFragment fragment);
    
    /**
     * The overload separates a new form started from a template id from a saved form reopened by
     * its completed form id.
     */
    void onViewCreated(FormFragment fragment, int formTemplateId);
    
    void onViewCreated(FormFragment fragment, String completedFormId);
    
    /**
     * FormFragment passes draft as false from form_submit and as true from its other menu action.
     */
    void insertCompletedForm(String data, String summary, int formTemplateId, boolean draft);
    
    void updateCompletedForm(String completedFormId, String data, String summary, int formTemplateId, boolean draft);
    
    void onLocationChanged(Location location);
    
    /**
     * Listeners are used by IMainView to receive information back from the presenter. This is useful when a
     * Presenter initiates an asynchronous operation such as a download. When the download completes the Presenter
     * calls the onResponse() method on the listener that was passed to it with the result. The listener
     * processes the data using IMainView.
     */
    interface IListener {
        
        void onProgress(String value);
        
        /**
         * Which arguments carry values, and what they mean, depends on the operation that was
         * started, so receivers must cast them.
         */
        void onResponse(Object argument0, Object argument1, Object argument2, Object argument3, Object argument4);
        
        void onErrorResponse(String message);
    }
}
