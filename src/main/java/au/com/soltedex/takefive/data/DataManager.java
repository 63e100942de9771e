/*
 * Data-access front that wraps a DbHelper built over a DbOpenHelper for the given context. It
 * forwards each of the three list queries to that helper without change, so the opening, closing
 * and row mapping of the database all happen inside DbHelper.
 */
package au.com.soltedex.takefive.data;

import android.content.Context;

import au.com.soltedex.takefive.data.db.DbHelper;
import au.com.soltedex.takefive.data.db.DbOpenHelper;
import au.com.soltedex.takefive.data.model.Company;
import au.com.soltedex.takefive.data.model.Role;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public class DataManager implements IDataManager {

    private DbHelper mDbHelper = null;

    public DataManager(Context context) {
        mDbHelper = new DbHelper(new DbOpenHelper(context));
    }

    @Override
    public ArrayList<Role> getAllRoles() { return mDbHelper.getAllRoles(); }
    @Override
    public ArrayList<Company> getAllCompanies() {return mDbHelper.getAllCompanies(); }
    @Override
    public ArrayList<User> getAllUsers() { return mDbHelper.getAllUsers(); }


}
