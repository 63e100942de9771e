/*
 * Callbacks for the screen listing completed forms: load the list, refresh all rows or one
 * position, report an insertion, and show users with the active one marked.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public interface ITakeFivesView {

    void displayTakeFives(ArrayList<CompletedForm> completedForms);

    void notifyCompletedFormDataSetChanged();

    void notifyCompletedFormItemChanged(int positionIndex);

    void notifyCompletedFormItemInserted(int positionIndex);

    void displayUsers4(ArrayList<User> users, int indexOfActiveUser);

    void notifyActiveUserChanged4(int indexOfActiveUser);
}
