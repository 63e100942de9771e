/*
 * Callbacks for an accounts list screen: a full list load, plus notices for one changed, inserted
 * or newly active user, each given by index.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public interface IAccountsView {
    
    void displayUsers(ArrayList<User> users, int indexOfActiveUser);
    
    void notifyUserItemChanged(int indexOfUserItem);
    
    void notifyUserItemInserted(int indexOfUserItem, int indexOfActiveUser);
    
    void notifyActiveUserChanged(int indexOfActiveUser);
}
