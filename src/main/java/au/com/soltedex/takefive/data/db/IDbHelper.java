/*
 * Read-only query contract that DbHelper implements and IDataManager extends, so a DataManager
 * offers the same three list queries.
 */
package au.com.soltedex.takefive.data.db;

import au.com.soltedex.takefive.data.model.Company;
import au.com.soltedex.takefive.data.model.Role;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public interface IDbHelper {
    ArrayList<Role> getAllRoles();
    ArrayList<Company> getAllCompanies();
    ArrayList<User> getAllUsers();
}
