/*
 * Settings screen callbacks. The 3 suffix matches the settings variants in IMainView.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public interface ISettingsView {
    
    void displayUsers3(ArrayList<User> users, int indexOfActiveUser);
    
    void notifyActiveUserChanged3(int indexOfActiveUser);
}
