/*
 * Loads the roles, companies and users tables into lists of model objects. Each method opens the
 * database through the shared DbOpenHelper and runs one SELECT ordered by name. It then walks the
 * cursor from the first row until after the last, builds one model object per row, and closes the
 * cursor and the database before returning. Stored second-based timestamps become Date objects.
 */
package au.com.soltedex.takefive.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.soltedex.takefive.data.model.Company;
import au.com.soltedex.takefive.data.model.Role;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;
import java.util.Date;

public class DbHelper implements IDbHelper {

    private DbOpenHelper dbOpenHelper;

    public DbHelper(DbOpenHelper dbOpenHelper) {
        this.dbOpenHelper = dbOpenHelper;
    }

    @Override
    public ArrayList<Role> getAllRoles() {
        ArrayList<Role> roles = new ArrayList<Role>();

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // The cursor indexes below follow this SELECT order: 0 is id and 1 is name.
        Cursor cursor = database.rawQuery("SELECT id, name FROM roles ORDER BY name", null);

        // On an empty table the cursor is already after the last row, so the loop runs zero times
        // and an empty list is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            // get values from cursor
            int id = cursor.getInt(0);
            String name = cursor.getString(1);

            roles.add(new Role(id, name));

            cursor.moveToNext();
        }

        cursor.close();
        // Closed on every call, so each query reopens the database through the helper.
        database.close();

        return roles;
    }

    @Override
    public ArrayList<Company> getAllCompanies() {
        ArrayList<Company> companies = new ArrayList<Company>();

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // Of these columns, indexes 0, 1, 3 and 4 are read.
        Cursor cursor = database.rawQuery("SELECT id, name, role_id, time_zone, update_date FROM companies ORDER BY name", null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            // get values from cursor
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String timeZone = cursor.getString(3); // IANA timezone string
            long timestamp = cursor.getLong(4);
            // The column holds seconds and Date needs milliseconds, so 1600000000 becomes
            // 1600000000000; timestamp is a long, so the product is computed in long.
            Date updateDate = new Date(1000 * timestamp);

            companies.add(new Company(id, name, timeZone, updateDate));

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return companies;
    }

    @Override
    public ArrayList<User> getAllUsers() {
        ArrayList<User> users = new ArrayList<User>();

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // Eleven columns, read by index 0 to 10 in this order.
        Cursor cursor = database.rawQuery("SELECT id, company_id, role_id, username, email, name, password, disabled, validated, master_update_date, update_date FROM users ORDER BY name", null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            // get values from cursor
            int id = cursor.getInt(0);
            int company_id = cursor.getInt(1);
            int role_id = cursor.getInt(2);
            String username = cursor.getString(3);
            String email = cursor.getString(4);
            String name = cursor.getString(5);
            String password = cursor.getString(6);
            // Stored as integers; any value above 0 maps to true, and 0 or a negative value maps
            // to false.
            int disabled = cursor.getInt(7);
            int validated = cursor.getInt(8);
            long masterUpdateTimestamp = cursor.getLong(9);
            Date masterUpdateDate = new Date(1000 * masterUpdateTimestamp);
            long updateTimestamp = cursor.getLong(10);
            Date updateDate = new Date(1000 * updateTimestamp);

            // Only the role and company ids are set; the Role and Company references are null, so
            // callers must resolve them from the ids.
            users.add(new User(id, company_id, role_id, username, email, name, password, disabled > 0, validated > 0, masterUpdateDate, updateDate, null, null));

            cursor.moveToNext();
        }

        cursor.close();
        database.close();

        return users;
    }


}
