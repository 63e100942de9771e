/*
 * Lists what a presenter can ask the main screen to do: switch tabs, open or dismiss forms, and
 * pass lists and change notices to the screens it hosts. Many methods repeat the signatures of the
 * smaller view interfaces. Numeric suffixes tell apart the user lists and active-user notices for
 * the account selection (2), settings (3) and take-fives list (4) screens.
 */
package au.com.soltedex.takefive.ui;

import android.location.Location;

import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMainView {

    void showTakeFivesTab();

    void displayTakeFives(ArrayList<CompletedForm> completedForms);

    void notifyCompletedFormDataSetChanged();

    void notifyCompletedFormItemChanged(int positionIndex);

    void notifyCompletedFormItemInserted(int positionIndex);

    void removeInformationTab();

    void addInformationTab();

    void showAccountsTab();

    void displayUsers2(ArrayList<User> users, int indexOfActiveUser);

    void displayUsers3(ArrayList<User> users, int indexOfActiveUser);

    void displayUsers4(ArrayList<User> users, int indexOfActiveUser);

    void displayUsers(ArrayList<User> users, int indexOfActiveUser);

    void showNewTakeFiveForm(int formTemplateId);

    /**
     * An existing form is opened by its completed form id; a new one is opened by its template id.
     */
    void showExistingTakeFiveForm(String completedFormId);

    void notifyUserItemChanged(int position);

    void notifyUserItemInserted(int indexOfUserItem, int indexOfActiveUser);

    void notifyActiveUserChanged(int indexOfActiveUser);

    void notifyActiveUserChanged3(int indexOfActiveUser);

    void notifyActiveUserChanged4(int indexOfActiveUser);

    void showCreateNewAccountForm();

    void showExistingAccountForm(int userId);

    void displayUser(User user);

    void displayTemplates(ArrayList<FormTemplate> formTemplates);

    /**
     * Same signatures as IFormView's two overloads.
     */
    void displayForm(FormTemplate formTemplate, HashMap<String, String> preferences);

    void displayForm(CompletedForm completedForm);

    void showSettingsTab();

    void showTemplateSelectionForm();

    void dismissTemplateSelectionFormAndNewTakeFiveForm();

    void dismissTakeFiveForm();

    void showAccountSelectionForm();

    void showInformationTab();

    void onLocationChanged(Location location);
}
