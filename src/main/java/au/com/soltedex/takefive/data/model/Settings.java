/*
 * Reads and writes the ACTIVE_USER_ID and INSTALLATION_ID rows of the configuration table, opening
 * and closing the database on each call. An empty string stores the absence of a value. Both rows
 * must already exist: the setters use UPDATE, which changes nothing if a row is missing, and the
 * getters read the first row without checking that it exists, so an empty result throws.
 */
package au.com.soltedex.takefive.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.soltedex.takefive.data.db.DbOpenHelper;

import java.util.UUID;

public class Settings {

    private DbOpenHelper mDbOpenHelper = null;

    public Settings(DbOpenHelper dbOpenHelper) {
        mDbOpenHelper = dbOpenHelper;
    }

    public Integer getActiveUserId() {
        SQLiteDatabase sqLiteDatabase = mDbOpenHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT value FROM configuration WHERE id = 'ACTIVE_USER_ID'", null);

        cursor.moveToFirst();

        // The value column must hold non-null text; a NULL would make getString return null and
        // the length check throw.
        String value = cursor.getString(0);

        cursor.close();
        sqLiteDatabase.close();

        // A stored "42" returns 42 and an empty string returns null; non-numeric text throws
        // NumberFormatException.
        if (value.length() > 0) {
            return Integer.parseInt(value);
        }
        else {
            return null;
        }
    }
    public void setActiveUserId(Integer value) {
        SQLiteDatabase sqLiteDatabase = mDbOpenHelper.getWritableDatabase();
        // A null id is stored as an empty string, which getActiveUserId turns back into null.
        sqLiteDatabase.execSQL("UPDATE configuration SET value = ? WHERE id = 'ACTIVE_USER_ID'", new Object[]{value != null ? value.toString() : ""});
        sqLiteDatabase.close();
        return;
    }

    public String getInstallationId() {
        SQLiteDatabase sqLiteDatabase = mDbOpenHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT value FROM configuration WHERE id = 'INSTALLATION_ID'", null);

        cursor.moveToFirst();

        String value = cursor.getString(0);

        cursor.close();
        sqLiteDatabase.close();

        // On the first call an upper-case random UUID is generated, stored and returned, and later
        // calls return the stored value. The database has already been closed here, and
        // setInstallationId opens its own connection.
        if (value.length() == 0) {
            // installation id hasn't been generated. This must be the app's first run. generate it.
            value = UUID.randomUUID().toString().toUpperCase();
            setInstallationId(value);
        }

        return value;
    }
    public void setInstallationId(String value) {
        SQLiteDatabase sqLiteDatabase = mDbOpenHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("UPDATE configuration SET value = ? WHERE id = 'INSTALLATION_ID'", new Object[]{value});
        sqLiteDatabase.close();
        return;
    }

}
