/*
 * Lets a screen show the details of one user account.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.User;

public interface IAccountView {
    
    void displayUser(User user);
}
