/*
 * Lets an account picker receive the user list and the index of the active user.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public interface IAccountSelectionForm {
    
    void displayUsers2(ArrayList<User> users, int indexOfActiveUser);
}
