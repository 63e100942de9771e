/*
 * Gives access to a SQLite database that ships prepopulated as an asset file, using
 * SQLiteAssetHelper with the file name and version below.
 */
package au.com.soltedex.takefive.data.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbOpenHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "take5.2.0.0-prepopulated.db3"; // filename in the app's assets folder

    /**
     * The schema version passed to the helper, which it uses to decide whether to upgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
