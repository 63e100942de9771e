/*
 * Keeps an in-memory copy of the SQLite-backed account data: roles, companies, form templates with
 * their images, users, and the completed forms of the active user. setActiveUser clears every
 * cache, reloads each table in dependency order, sorts the results, and then loads the active
 * user's forms. The id-keyed maps act as caches. Each get* method reads through them, and each
 * *FromCursor method links the new object to its parents. Write methods change the database first
 * and then patch the matching in-memory list. applyUpdate unpacks a zip with one XML file and
 * upserts its company, templates, images and user in a single transaction.
 */
package au.com.soltedex.takefive.data.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;

import au.com.soltedex.takefive.Application;
import au.com.soltedex.takefive.data.db.DbOpenHelper;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The maps and lists are only valid for the account loaded by the last setActiveUser call. The
 * delete and update methods patch mUsers, mUsersMap and completed-form lists, but not the other
 * caches.
 */
public class Model {
    /**
     * Every loaded user, re-sorted case-insensitively by username after each full load. UI code
     * indexes into this list, so deleteUserAtIndex takes a position in this order.
     */
    public ArrayList<User> mUsers = new ArrayList<>();
    /**
     * Either null or the entry of mUsersMap whose id matches the stored active user id. Its
     * completedForms list is the only one this class fills from the database.
     */
    public User mActiveUser = null;
    /**
     * Set from outside this class. Inserts and updates store it as a "latitude, longitude" string,
     * or an empty string while it is null.
     */
    public Location mLocation = null;

    private DbOpenHelper mDbOpenHelper = null;
    private Settings mSettings = null;

    /**
     * Id-keyed caches. The loadAll* methods fill them in bulk, and the single-row getters fill
     * gaps on a miss, so repeated lookups by id hit the database at most once.
     */
    private HashMap<Integer, Role> mRolesMap = new HashMap<>();
    private HashMap<Integer, FormTemplate> mFormTemplatesMap = new HashMap<>();
    private HashMap<Integer, FormTemplateImage> mFormTemplateImagesMap = new HashMap<>();
    private HashMap<Integer, Company> mCompaniesMap = new HashMap<>();
    private HashMap<Integer, CompanyFormTemplate> mCompanyFormTemplateMap = new HashMap<>();
    private HashMap<Integer, User> mUsersMap = new HashMap<>();

    /**
     * The constructor ends by applying the stored active user id, so a new Model already has every
     * table loaded. Any database or load exception escapes the constructor.
     */
    public Model(Context context) throws Exception {
        mDbOpenHelper = new DbOpenHelper(context);
        mSettings = new Settings(mDbOpenHelper);

        // Passing the stored id back through setActiveUser also writes it to Settings again, which
        // leaves the stored value unchanged.
        setActiveUser(mSettings.getActiveUserId());
    }

    //region Roles

    private void loadAllRoles() {
        // Reads every role into mRolesMap. On an empty table, moveToFirst fails, isAfterLast is
        // already true, and the loop body never runs.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "name " +

            "FROM roles";
        Cursor cursor = db.rawQuery(sql, new String[] {});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Role role = cursorToRole(cursor);
            mRolesMap.put(role.id, role);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * Returns the cached role when present. Otherwise it queries one row by id and caches it. An
     * id with no row leaves the cursor with no current row, so cursorToRole throws.
     */
    private Role getRole(int id) {
        Role role;
        if (mRolesMap.containsKey(id)) {
            role = mRolesMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "name " +

                "FROM roles " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();

            role = cursorToRole(cursor);
            mRolesMap.put(role.id, role);

            cursor.close();
            db.close();
        }
        return role;
    }

    /**
     * Column positions 0 and 1 match the select list order (id, name) used by both queries above.
     * Reordering either select breaks this mapping.
     */
    private Role cursorToRole(Cursor cursor) {
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        return new Role(id, name);
    }

    //endregion

    //region FormTemplateImages

    private void loadAllFormTemplateImages() {
        // Must run after loadAllFormTemplates. Each row is linked into its template through
        // getFormTemplate, and with the templates already loaded that lookup is a map hit instead
        // of a database query.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "form_template_id, " +
            "name, " +
            "image_2x, " +
            "image_3x, " +
            "update_date " +

            "FROM form_template_images";
        Cursor cursor = db.rawQuery(sql, new String[] {});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FormTemplateImage formTemplateImage = formTemplateImageFromCursor(cursor);
            mFormTemplateImagesMap.put(formTemplateImage.id, formTemplateImage);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    private FormTemplateImage getFormTemplateImage(int id) {
        FormTemplateImage formTemplateImage;
        if (mFormTemplateImagesMap.containsKey(id)) {
            formTemplateImage = mFormTemplateImagesMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "form_template_id, " +
                "name, " +
                "image_2x, " +
                "image_3x, " +
                "update_date " +

                "FROM form_template_images " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();
            formTemplateImage = formTemplateImageFromCursor(cursor);
            mFormTemplateImagesMap.put(formTemplateImage.id, formTemplateImage);

            cursor.close();
            db.close();
        }
        return formTemplateImage;
    }

    /**
     * Besides building the image, this registers it in its template's images map under the image
     * name. If two images of one template share a name, the later row replaces the earlier one.
     */
    private FormTemplateImage formTemplateImageFromCursor(Cursor cursor) {
        int id = cursor.getInt(0);
        int formTemplateId = cursor.getInt(1);
        String name = cursor.getString(2);
        Drawable image2x = drawableFromCursor(cursor, 3);
        Drawable image3x = drawableFromCursor(cursor, 4);
        // update_date is stored as whole seconds since the epoch, while Date takes milliseconds.
        // For example, 1500000000 seconds becomes 1500000000000 ms.
        Date updateDate = new Date(cursor.getLong(5) * 1000);

        FormTemplateImage formTemplateImage =
            new FormTemplateImage(id, formTemplateId, name, image2x, image3x, updateDate);
        getFormTemplate(formTemplateImage.formTemplateId).images.put(
            formTemplateImage.name, formTemplateImage);
        return formTemplateImage;
    }

    /**
     * Decodes the blob at the given column into a Bitmap and wraps it with the application's
     * resources, so density scaling follows the device.
     */
    private Drawable drawableFromCursor(Cursor cursor, int index) {
        byte[] bytes = cursor.getBlob(index);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);
        return new BitmapDrawable(Application.getContext().getResources(), bitmap);
    }

    //endregion

    //region FormTemplates

    private void loadAllFormTemplates() {
        // Loads every template, decoding all ten image blobs per row. The cost of this load grows
        // with the number of templates and the size of their images.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "user_facing_id, " +
            "version, " +
            "name, " +
            "description, " +
            "notes, " +
            "image_2x, " +
            "image_3x, " +
            "draft_image_2x, " +
            "draft_image_3x, " +
            "pending_upload_image_2x, " +
            "pending_upload_image_3x, " +
            "error_image_2x, " +
            "error_image_3x, " +
            "uploaded_image_2x, " +
            "uploaded_image_3x, " +
            "definition, " +
            "update_date " +

            "FROM form_templates";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FormTemplate formTemplate = formTemplateFromCursor(cursor);
            mFormTemplatesMap.put(formTemplate.id, formTemplate);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * Cache-first lookup used by images, company links and completed forms. A miss queries one row
     * by id and caches it. An unknown id throws when the cursor is read.
     */
    private FormTemplate getFormTemplate(int id) {
        FormTemplate formTemplate;
        if (mFormTemplatesMap.containsKey(id)) {
            formTemplate = mFormTemplatesMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "user_facing_id, " +
                "version, " +
                "name, " +
                "description, " +
                "notes, " +
                "image_2x, " +
                "image_3x, " +
                "draft_image_2x, " +
                "draft_image_3x, " +
                "pending_upload_image_2x, " +
                "pending_upload_image_3x, " +
                "error_image_2x, " +
                "error_image_3x, " +
                "uploaded_image_2x, " +
                "uploaded_image_3x, " +
                "definition, " +
                "update_date " +

                "FROM form_templates " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();

            formTemplate = formTemplateFromCursor(cursor);
            mFormTemplatesMap.put(formTemplate.id, formTemplate);

            cursor.close();
            db.close();
        }
        return formTemplate;
    }

    /**
     * The indexes follow the select list of both template queries: 0–5 are text columns, 6–15 are
     * five image pairs (2x then 3x), 16 is the definition text and 17 is the update time in
     * seconds.
     */
    private FormTemplate formTemplateFromCursor(Cursor cursor) {
        int id = cursor.getInt(0);
        String userFacingId = cursor.getString(1);
        String version = cursor.getString(2);
        String name = cursor.getString(3);
        String description = cursor.getString(4);
        String notes = cursor.getString(5);

        Drawable image2x = drawableFromCursor(cursor, 6);
        Drawable image3x = drawableFromCursor(cursor, 7);

        Drawable draftImage2x = drawableFromCursor(cursor, 8);
        Drawable draftImage3x = drawableFromCursor(cursor, 9);

        Drawable pendingUploadImage2x = drawableFromCursor(cursor, 10);
        Drawable pendingUploadImage3x = drawableFromCursor(cursor, 11);

        Drawable errorImage2x = drawableFromCursor(cursor, 12);
        Drawable errorImage3x = drawableFromCursor(cursor, 13);

        Drawable uploadedImage2x = drawableFromCursor(cursor, 14);
        Drawable uploadedImage3x = drawableFromCursor(cursor, 15);

        String definition = cursor.getString(16);
        Date updateDate = new Date(cursor.getLong(17) * 1000);

        return new FormTemplate(
            id, userFacingId, version, name, description, notes, image2x, image3x,
            draftImage2x, draftImage3x, pendingUploadImage2x, pendingUploadImage3x,
            errorImage2x, errorImage3x, uploadedImage2x, uploadedImage3x, definition, updateDate
        );
    }

    //endregion

    //region Companies

    private void loadAllCompanies() {
        // Loads every company. This must run before loadAllCompanyFormTemplates, which appends
        // each link to its company object in this map.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "name, " +
            "time_zone, " +
            "update_date " +

            "FROM companies";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = companyFromCursor(cursor);
            mCompaniesMap.put(company.id, company);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * Cache-first lookup, used while building users and company links. A miss reads one row by id
     * and caches it.
     */
    private Company getCompany(int id) {
        Company company;
        if (mCompaniesMap.containsKey(id)) {
            company = mCompaniesMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "name, " +
                "time_zone, " +
                "update_date " +

                "FROM companies " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();

            company = companyFromCursor(cursor);
            mCompaniesMap.put(company.id, company);

            cursor.close();
            db.close();
        }
        return company;
    }

    /**
     * The update time is stored in seconds and scaled to milliseconds, the same as the other
     * tables.
     */
    Company companyFromCursor(Cursor cursor) {
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        String timeZone = cursor.getString(2);
        Date updateDate = new Date(cursor.getLong(3) * 1000);

        return new Company(id, name, timeZone, updateDate);
    }

    //endregion

    //region CompanyFormTemplates

    private void loadAllCompanyFormTemplates() {
        // Each row also lands in its company's companyFormTemplates list as a side effect of the
        // cursor conversion. Sorting by template name happens later, in setActiveUser.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "company_id, " +
            "form_template_id " +

            "FROM company_form_templates";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CompanyFormTemplate companyFormTemplate = companyFormTemplatesFromCursor(cursor);
            mCompanyFormTemplateMap.put(companyFormTemplate.id, companyFormTemplate);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * On a cache miss this reads one row but does not add it to mCompanyFormTemplateMap, so each
     * miss queries again. The conversion still appends the link to its company.
     */
    private CompanyFormTemplate getCompanyFormTemplate(int id) {
        CompanyFormTemplate companyFormTemplate;
        if (mCompanyFormTemplateMap.containsKey(id)) {
            companyFormTemplate = mCompanyFormTemplateMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "company_id, " +
                "form_template_id " +

                "FROM company_form_templates " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();
            companyFormTemplate = companyFormTemplatesFromCursor(cursor);

            cursor.close();
            db.close();
        }
        return companyFormTemplate;
    }

    /**
     * Resolves the template and company through their caches. The new link is returned and also
     * added to the company's list.
     */
    private CompanyFormTemplate companyFormTemplatesFromCursor(Cursor cursor) {
        int id = cursor.getInt(0);
        int companyId = cursor.getInt(1);
        int formTemplateId = cursor.getInt(2);

        FormTemplate formTemplate = getFormTemplate(formTemplateId);
        CompanyFormTemplate companyFormTemplate =
            new CompanyFormTemplate(id, companyId, formTemplateId, formTemplate);
        getCompany(companyId).companyFormTemplates.add(companyFormTemplate);
        return companyFormTemplate;
    }

    //endregion

    //region Users

    private void loadAllUsers() {
        // ORDER BY username uses SQLite's default case-sensitive ordering. setActiveUser re-sorts
        // mUsers case-insensitively afterwards, so this order is not final.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "company_id, " +
            "role_id, " +
            "username, " +
            "email, " +
            "name, " +
            "password, " +
            "disabled, " +
            "validated, " +
            "master_update_date, " +
            "update_date " +

            "FROM users " +

            "ORDER BY username";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            User user = userFromCursor(cursor);
            mUsers.add(user);
            mUsersMap.put(user.id, user);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * Used by applyUpdate to fetch a newly inserted user. It checks mUsersMap first and otherwise
     * reads the row and caches it in the map, but not in mUsers.
     */
    private User getUser(int id) {
        User user;
        if (mUsersMap.containsKey(id)) {
            user = mUsersMap.get(id);

        } else {
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            String sql =
                "SELECT " +
                "id, " +
                "company_id, " +
                "role_id, " +
                "username, " +
                "email, " +
                "name, " +
                "password, " +
                "disabled, " +
                "validated, " +
                "master_update_date, " +
                "update_date " +

                "FROM users " +

                "WHERE id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(id) });
            cursor.moveToFirst();
            user = userFromCursor(cursor);
            mUsersMap.put(user.id, user);

            cursor.close();
            db.close();
        }
        return user;
    }

    /**
     * The disabled and validated flags are stored as integers; any value above zero reads as true.
     * The role and company are resolved through their caches, so roles and companies must be
     * loadable first.
     */
    private User userFromCursor(Cursor cursor) {
        int id = cursor.getInt(0);
        int companyId = cursor.getInt(1);
        int roleId = cursor.getInt(2);
        String username = cursor.getString(3);
        String email = cursor.getString(4);
        String name = cursor.getString(5);
        String password = cursor.getString(6);
        boolean disabled = cursor.getInt(7) > 0;
        boolean validated = cursor.getInt(8) > 0;
        Date masterUpdateDate = new Date(cursor.getLong(9) * 1000);
        Date updateDate = new Date(cursor.getLong(10) * 1000);

        Role role = getRole(roleId);
        Company company = getCompany(companyId);

        return new User(
            id, companyId, roleId, username, email, name, password, disabled,
            validated, masterUpdateDate, updateDate, role, company
        );
    }

    //endregion

    //region CompletedForms

    private void loadCompletedForms(User user) {
        // Loads the given user's forms newest first. insertCompletedForm keeps that order by
        // adding new forms at position 0. The rows are appended, so the caller must clear the list
        // first to avoid duplicates.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        String sql =
            "SELECT " +
            "id, " +
            "form_template_id, " +
            "user_id, " +
            "data, " +
            "summary, " +
            "location, " +
            "user_was_disabled, " +
            "completion_date, " +
            "completed_form_state_id, " +
            "error " +

            "FROM completed_forms " +

            "WHERE user_id = ? " +

            "ORDER BY completion_date DESC";
        Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(user.id) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CompletedForm completedForm = completedFormFromCursor(cursor);
            user.completedForms.add(completedForm);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }

    /**
     * The form id is a text UUID, not an integer. The completion time is converted from stored
     * seconds to milliseconds, and the template comes from the template cache.
     */
    private CompletedForm completedFormFromCursor(Cursor cursor) {
        String id = cursor.getString(0);
        int formTemplateId = cursor.getInt(1);
        int userId = cursor.getInt(2);
        String data = cursor.getString(3);
        String summary = cursor.getString(4);
        String location = cursor.getString(5);
        boolean userWasDisabled = cursor.getInt(6) > 0;
        Date completionDate = new Date(cursor.getLong(7) * 1000);
        int completedFormStateId = cursor.getInt(8);
        String error = cursor.getString(9);

        FormTemplate formTemplate = getFormTemplate(formTemplateId);
        return new CompletedForm(
            id, formTemplateId, userId, data, summary, location, userWasDisabled,
            completionDate, completedFormStateId, error, formTemplate
        );
    }

    //endregion

    public Installation getInstallation() {
        // Builds the device description from Build fields, for example "Acme : X1" and "Android:
        // 9". The three remaining constructor arguments are empty strings.
        String id = mSettings.getInstallationId();
        String model = Build.MANUFACTURER + " : " + Build.MODEL;
        String os = "Android: " + Build.VERSION.RELEASE;

        return new Installation(id, "", "", model, os, "");
    }

    //region SetActiveUser

    public void setActiveUser(Integer userId) throws Exception {
        // The id is saved before anything loads, so it stays stored even if a later load throws. A
        // null id clears the active user.
        mSettings.setActiveUserId(userId);

        // Every cache is emptied first. Otherwise rows deleted from the database would survive,
        // and the get* methods would return objects linked to the previous load.
        mUsers.clear();
        mRolesMap.clear();
        mFormTemplatesMap.clear();
        mFormTemplateImagesMap.clear();
        mCompaniesMap.clear();
        mCompanyFormTemplateMap.clear();
        mUsersMap.clear();

        // The order matters. Images need templates, company links need companies and templates,
        // and users need roles and companies. In this order each of those lookups hits a map
        // already filled.
        loadAllRoles();
        loadAllFormTemplates();
        loadAllFormTemplateImages();
        loadAllCompanies();
        loadAllCompanyFormTemplates();
        loadAllUsers();

        // The company link lists are filled in table order while loading, so each one is sorted by
        // template name here.
        for (Company c : mCompaniesMap.values()) {
            sortCompanyFormTemplates(c);
        }

        sortUsers();

        // The active user is looked up only among loaded users. An id with no matching row yields
        // null, and no forms are loaded.
        mActiveUser = userId != null ? mUsersMap.get(userId) : null;
        if (mActiveUser != null) {
            mActiveUser.completedForms.clear();
            loadCompletedForms(mActiveUser);
        }
    }

    //endregion

    public ArrayList<CompletedForm> getCompletedFormsThatAreInErrorOrPendingUpload(User user) {
        // Walks the list from the end. Because forms are kept newest first, the result comes out
        // oldest first. For example, [C, B, A] with all pending or in error gives [A, B, C].
        // Drafts and uploaded forms are skipped.
        ArrayList<CompletedForm> errors = new ArrayList<>();
        for (int ii = user.completedForms.size() - 1; ii >= 0; ii--) {
            CompletedForm completedForm = user.completedForms.get(ii);
            if (completedForm.completedFormStateId == CompletedFormState.error.getValue() ||
                completedForm.completedFormStateId == CompletedFormState.pendingUpload.getValue()
            ) {
                errors.add(completedForm);
            }
        }
        return errors;
    }

    /**
     * Sorts one company's links by their template name using String.compareTo, which is
     * case-sensitive, so "Zeta" sorts before "alpha".
     */
    private void sortCompanyFormTemplates(Company company) {
        Comparator comparator = new Comparator<CompanyFormTemplate>() {
            @Override
            public int compare(CompanyFormTemplate lhs, CompanyFormTemplate rhs) {
                return lhs.formTemplate.name.compareTo(rhs.formTemplate.name);
            }
        };
        Collections.sort(company.companyFormTemplates, comparator);
    }

    /**
     * Sorts case-insensitively. Usernames "Bob" and "alice" come from SQL as Bob, alice and end up
     * as alice, Bob.
     */
    private void sortUsers() {
        Comparator comparator = new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.username.compareToIgnoreCase(rhs.username);
            }
        };
        Collections.sort(mUsers, comparator);
    }

    //region InsertCompletedForm

    public void insertCompletedForm(
        User user, String data, String summary, int formTemplateId, boolean draft
    ) {
        // The new form's id is a random UUID in upper case, so ids created on the device share one
        // letter case.
        String id = UUID.randomUUID().toString().toUpperCase();

        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();

        String sql =
            "INSERT INTO completed_forms (" +
            "id, " +
            "form_template_id, " +
            "user_id, " +
            "data, " +
            "summary, " +
            "location, " +
            "user_was_disabled, " +
            "completion_date, " +
            "completed_form_state_id, " +
            "error " +
            ") " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The arguments bind in column order. The location text is built from mLocation, the
        // disabled flag is copied from the user, the completion time is the current time in whole
        // seconds, the state is draft (1) or pendingUpload (2), and the error is an empty string.
        db.execSQL(sql, new Object[]{
            id, formTemplateId, user.id, data, summary, mLocation != null ? mLocation.getLatitude() + ", " + mLocation.getLongitude() : "",
            user.disabled, (long) (new Date().getTime()/1000), (draft ? CompletedFormState.draft : CompletedFormState.pendingUpload).getValue(), ""
        });

        sql =
            "SELECT " +
            "id, " +
            "form_template_id, " +
            "user_id, " +
            "data, " +
            "summary, " +
            "location, " +
            "user_was_disabled, " +
            "completion_date, " +
            "completed_form_state_id, " +
            "error " +

            "FROM completed_forms " +

            "WHERE id = ?";
        // Re-reads the row just written so the in-memory form is built exactly as it would be on a
        // full load, including its template lookup.
        Cursor cursor = db.rawQuery(sql, new String[] { id });
        cursor.moveToFirst();
        CompletedForm completedForm = completedFormFromCursor(cursor);
        cursor.close();

        db.close();

        // Position 0 keeps the list newest first, matching the completion_date DESC order of
        // loadCompletedForms.
        user.completedForms.add(0, completedForm);

    }

    //endregion

    //region UpdateCompletedForm

    public void updateCompletedForm(
        User user, String completedFormId, String data, String summary, int formTemplateId, boolean draft
    ) {
        // The form is found by id in the active user's list, not in the user argument's list. An
        // id that is not there gives -1, and get(-1) throws.
        int completedFormIndex = getIndexOfCompleteForm(completedFormId);
        CompletedForm completedForm = mActiveUser.completedForms.get(completedFormIndex);
        completedForm.userId = user.id;
        completedForm.userWasDisabled = user.disabled;
        completedForm.data = data;
        completedForm.summary = summary;
        completedForm.formTemplateId = formTemplateId;
        // The form is changed in place before the write. It becomes a draft or pendingUpload, gets
        // the current location and time, and its list position stays as it was.
        completedForm.completedFormStateId = (draft ? CompletedFormState.draft : CompletedFormState.pendingUpload).getValue();
        completedForm.location = mLocation != null ? mLocation.getLatitude() + ", " + mLocation.getLongitude() : "";
        completedForm.completionDate = new Date();
        ArrayList<CompletedForm> completedForms = new ArrayList<CompletedForm>();
        completedForms.add(completedForm);
        updateCompletedForms(completedForms);
    }

    public void updateCompletedForms(ArrayList<CompletedForm> completedForms) {
        // Writes each form's current fields back to its row by id. All rows share one transaction,
        // so an exception rolls back every row in the batch.
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql =
                "UPDATE completed_forms SET " +
                "form_template_id = ?, " +
                "user_id = ?, " +
                "data = ?, " +
                "summary = ?, " +
                "location = ?, " +
                "user_was_disabled = ?, " +
                "completion_date = ?, " +
                "completed_form_state_id = ?, " +
                "error = ? " +

                "WHERE id = ?";

            for(CompletedForm completedForm: completedForms) {
                // The completion time is stored as whole seconds. For example, 1500000000999 ms
                // becomes 1500000000, so milliseconds are lost on the next load.
                db.execSQL(sql, new Object[]{
                    completedForm.formTemplateId, completedForm.userId, completedForm.data, completedForm.summary, completedForm.location, completedForm.userWasDisabled,
                    (long)(completedForm.completionDate.getTime() / 1000), completedForm.completedFormStateId, completedForm.error, completedForm.id,
                });
            }

            db.setTransactionSuccessful();

        } catch (Exception exception) {
            throw  exception;

        } finally {
            db.endTransaction();
        }
        db.close();

    }

    //endregion

    //region DeleteCompletedForm

    public void deleteCompletedFormAtIndex(User user, int index) {
        // The row is deleted before the list entry is removed. If the delete throws, memory still
        // matches the database.
        CompletedForm completedForm = user.completedForms.get(index);

        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();

        String sql = "DELETE FROM completed_forms WHERE id = ?";
        db.execSQL(sql, new Object[]{ completedForm.id });

        db.close();

        user.completedForms.remove(index);
    }

    //endregion

    //region DeleteUser

    public void deleteUserAtIndex(int index) throws Exception {
        // Removes the user and then every row that only this user kept alive. All six deletes
        // share one transaction, so a failure in any step leaves the database unchanged.
        User user = mUsers.get(index);

        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The user's forms go first. Otherwise they would still reference templates, and the
            // template cleanup below would keep those templates.
            String sql = "DELETE FROM completed_forms WHERE user_id = ?";
            db.execSQL(sql, new Object[]{ user.id });

            sql = "DELETE FROM users WHERE id = ?";
            db.execSQL(sql, new Object[]{ user.id });

            // The company's template links, and then the company itself, are removed only when no
            // remaining user has that company id. A company shared with another user survives.
            sql =
                "DELETE FROM company_form_templates " +

                "WHERE company_id = ? " +

                "AND NOT EXISTS(SELECT 1 FROM users WHERE company_id = ?)";
            db.execSQL(sql, new Object[]{ user.companyId, user.companyId });

            sql =
                "DELETE FROM companies " +

                "WHERE id = ? " +

                "AND NOT EXISTS(SELECT 1 FROM users WHERE company_id = ?)";
            db.execSQL(sql, new Object[]{ user.companyId, user.companyId });

            // Images go before templates because the subquery finds orphan templates by their
            // missing links and forms. Once the templates are deleted, this query would match
            // nothing and the images would remain.
            sql =
                "DELETE FROM form_template_images " +

                "WHERE form_template_id IN ( " +
                    "SELECT id FROM form_templates " +

                    "WHERE NOT EXISTS (SELECT 1 FROM company_form_templates WHERE form_template_id = form_templates.id) " +

                    "AND NOT EXISTS (SELECT 1 FROM completed_forms WHERE form_template_id = form_templates.id) " +
                ")";
            db.execSQL(sql, new Object[]{});

            // A template is kept while any company link or completed form still references it,
            // including forms of other users.
            sql =
                "DELETE FROM form_templates " +

                "WHERE NOT EXISTS (SELECT 1 FROM company_form_templates WHERE form_template_id = form_templates.id) " +

                "AND NOT EXISTS (SELECT 1 FROM completed_forms WHERE form_template_id = form_templates.id) ";
            db.execSQL(sql, new Object[]{});

            db.setTransactionSuccessful();

        } catch (Exception exception) {
            throw exception;

        } finally {
            db.endTransaction();
            db.close();
        }

        // Only the user list and map are updated in memory. The companies and templates deleted
        // above stay in their caches until the next setActiveUser.
        mUsers.remove(index);
        mUsersMap.remove(user.id);
    }

    //endregion

    //region DownloadClientUpdate

    public User applyUpdate(byte[] data) throws Exception {
        // Reads every zip entry fully into a map keyed by entry name. The XML names its images and
        // definitions by these keys. If an entry name repeats, the later entry wins.
        HashMap<String, byte[]> map = new HashMap<>();
        ZipInputStream inputStream = new ZipInputStream(new ByteArrayInputStream(data));
        ZipEntry zipEntry;
        while ((zipEntry = inputStream.getNextEntry()) != null) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            map.put(zipEntry.getName(), bytes);
        }
        // The archive must contain "_data.xml"; without it, bytes is null and building the stream
        // throws before any database work starts.
        byte[] bytes = map.get("_data.xml");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(byteArrayInputStream);

        Element root = document.getDocumentElement();
        // The root element holds the user's attributes. Only its first direct "company" child is
        // applied, and a root with none throws here, before the transaction.
        Element companyElement = getChildElementsByTagName(root, "company").get(0);

        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        // The company, its templates, their images and the user are written in one transaction. A
        // parse or SQL failure in any of them rolls back all of it.
        db.beginTransaction();
        int userId;
        try {
            int companyId = applyUpdateCompany(companyElement, map, db);
            userId = applyUpdateUser(root, companyId, db);
            db.setTransactionSuccessful();

        } catch (Exception exception) {
            throw exception;

        } finally {
            db.endTransaction();
            db.close();
        }

        // Users are matched by id alone, so a bare User carrying only the id works as the search
        // key.
        Comparator comparator = new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return Integer.compare(lhs.id, rhs.id);
            }
        };
        User user = new User(); user.id = userId;
        int index = indexOf(mUsers, user, comparator);
        // The user was not in memory, so the new row is read through getUser, appended, and the
        // list is re-sorted to keep username order.
        if (index == -1) {
            User u = getUser(userId);
            mUsers.add(u);
            sortUsers();
            return u;

        } else {
            // The existing in-memory object is returned unless it is the active user. In that case
            // every cache is reloaded so the new company and template data show up.
            User u = mUsers.get(index);
            if (mActiveUser != null && u.id == mActiveUser.id) {
                setActiveUser(u.id);
                // The reload may re-sort mUsers, so the old index can point at another user.
                u = mActiveUser;
            }
            return u;
        }
    }

    /**
     * Upserts the company row: it counts rows with the id and then updates or inserts. Then it
     * replaces the company's template links with those listed in the XML and returns the company
     * id.
     */
    private int applyUpdateCompany(
            Element companyElement, HashMap<String, byte[]> dataFiles, SQLiteDatabase db
    ) throws Exception {
        // The pattern has no time zone, so SimpleDateFormat reads these timestamps in the device's
        // default zone before they are stored as seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        // A missing or non-numeric id attribute makes Integer.valueOf throw NumberFormatException,
        // which rolls back the caller's transaction.
        int id = Integer.valueOf(companyElement.getAttribute("id")).intValue();
        String name = companyElement.getAttribute("name");
        String timeZone = companyElement.getAttribute("time_zone");
        Date updateDate = format.parse(companyElement.getAttribute("update_date"));

        String sql = "SELECT COUNT(*) FROM companies WHERE id = ?";
        Boolean recordExists =
                executeScalarInt(sql, new String[] { Integer.toString(id) }, db) > 0;

        if (recordExists) {
            sql =
                    "UPDATE companies SET " +
                    "name = ?, " +
                    "time_zone = ?, " +
                    "update_date = ? " +

                    "WHERE id = ?";
            db.execSQL(sql, new Object[] { name, timeZone, (long) (updateDate.getTime() / 1000), id });

        } else {
            sql =
                    "INSERT INTO companies (" +
                    "id, " +
                    "name, " +
                    "time_zone, " +
                    "update_date " +
                    ") " +
                    "VALUES (?, ?, ?, ?)";
            db.execSQL(sql, new Object[]{ id, name, timeZone, (long) (updateDate.getTime() / 1000) });
        }

        Element element = getChildElementsByTagName(companyElement, "form_templates").get(0);
        ArrayList<Element> formTemplateElements = getChildElementsByTagName(element, "form_template");

        // All existing links for this company are removed first, and applyUpdateFormTemplate
        // re-adds one per listed template. A template dropped from the XML therefore loses its
        // link but keeps its row.
        sql = "DELETE FROM company_form_templates WHERE company_id = ?";
        db.execSQL(sql, new Object[] { id });

        // Each template also inserts its link and upserts its images. A missing "form_templates"
        // child above throws IndexOutOfBoundsException instead.
        for (Element formTemplateElement: formTemplateElements) {
            applyUpdateFormTemplate(formTemplateElement, id, dataFiles, db);
        }
        return id;
    }

    private int applyUpdateFormTemplate(
            Element formTemplateElement, int companyId, HashMap<String, byte[]> dataFiles, SQLiteDatabase db
    ) throws Exception {
        // Upserts one template row, links it to the company, then upserts its images and returns
        // the template id.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        int id = Integer.valueOf(formTemplateElement.getAttribute("id")).intValue();
        String userFacingId = formTemplateElement.getAttribute("user_facing_id");
        String version = formTemplateElement.getAttribute("version");
        String name = formTemplateElement.getAttribute("name");
        String description = formTemplateElement.getAttribute("description");
        String notes = formTemplateElement.getAttribute("notes");

        // Each image attribute names a zip entry. An unknown or empty name gives null, and the
        // column is bound as NULL.
        byte[] image2x = dataFiles.get(formTemplateElement.getAttribute("image_2x"));
        byte[] image3x = dataFiles.get(formTemplateElement.getAttribute("image_3x"));
        byte[] draftImage2x = dataFiles.get(formTemplateElement.getAttribute("draft_image_2x"));
        byte[] draftImage3x = dataFiles.get(formTemplateElement.getAttribute("draft_image_3x"));
        byte[] pendingUploadImage2x = dataFiles.get(formTemplateElement.getAttribute("pending_upload_image_2x"));
        byte[] pendingUploadImage3x = dataFiles.get(formTemplateElement.getAttribute("pending_upload_image_3x"));
        byte[] errorImage2x = dataFiles.get(formTemplateElement.getAttribute("error_image_2x"));
        byte[] errorImage3x = dataFiles.get(formTemplateElement.getAttribute("error_image_3x"));
        byte[] uploadedImage2x = dataFiles.get(formTemplateElement.getAttribute("uploaded_image_2x"));
        byte[] uploadedImage3x = dataFiles.get(formTemplateElement.getAttribute("uploaded_image_3x"));

        // The definition entry is required. A missing one gives null here, and the String
        // constructor throws. The bytes are decoded with the platform default charset.
        String definition = new String(dataFiles.get(formTemplateElement.getAttribute("definition")));
        Date updateDate = format.parse(formTemplateElement.getAttribute("update_date"));

        String sql = "SELECT COUNT(*) FROM form_templates WHERE id = ?";
        Boolean recordExists =
                executeScalarInt(sql, new String[] { Integer.toString(id) }, db) > 0;

        if (recordExists) {
            sql =
                "UPDATE form_templates SET " +
                "user_facing_id = ?, " +
                "version = ?, " +
                "name = ?, " +
                "description = ?, " +
                "notes = ?, " +
                "image_2x = ?, " +
                "image_3x = ?, " +
                "draft_image_2x = ?, " +
                "draft_image_3x = ?, " +
                "pending_upload_image_2x = ?, " +
                "pending_upload_image_3x = ?, " +
                "error_image_2x = ?, " +
                "error_image_3x = ?, " +
                "uploaded_image_2x = ?, " +
                "uploaded_image_3x = ?, " +
                "definition = ?, " +
                "update_date  = ? " +

                "WHERE id = ?";
            db.execSQL(sql, new Object[] {
                userFacingId, version, name, description, notes, image2x, image3x,
                draftImage2x, draftImage3x, pendingUploadImage2x, pendingUploadImage3x,
                errorImage2x, errorImage3x, uploadedImage2x, uploadedImage3x, definition,
                (long) (updateDate.getTime() / 1000), id
            });

        } else {
            sql =
                "INSERT INTO form_templates (" +
                "id, " +
                "user_facing_id, " +
                "version, " +
                "name, " +
                "description, " +
                "notes, " +
                "image_2x, " +
                "image_3x, " +
                "draft_image_2x, " +
                "draft_image_3x, " +
                "pending_upload_image_2x, " +
                "pending_upload_image_3x, " +
                "error_image_2x, " +
                "error_image_3x, " +
                "uploaded_image_2x, " +
                "uploaded_image_3x, " +
                "definition, " +
                "update_date " +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[]{
                id, userFacingId, version, name, description, notes, image2x, image3x,
                draftImage2x, draftImage3x, pendingUploadImage2x, pendingUploadImage3x,
                errorImage2x, errorImage3x, uploadedImage2x, uploadedImage3x, definition,
                (long) (updateDate.getTime() / 1000)
            });
        }

        // The link row gets no explicit id, so its id column is left to the table definition.
        sql =
            "INSERT INTO company_form_templates (" +
            "company_id, " +
            "form_template_id " +
            ") " +
            "VALUES (?, ?)";
        db.execSQL(sql, new Object[]{ companyId, id });

        // Only direct children are searched. The "form_template_images" wrapper must exist, but it
        // may be empty.
        Element element = getChildElementsByTagName(formTemplateElement, "form_template_images").get(0);
        ArrayList<Element> formTemplateImageElements =
                getChildElementsByTagName(element, "form_template_image");
        for (Element formTemplateImageElement: formTemplateImageElements) {
            applyUpdateFormTemplateImage(formTemplateImageElement, id, dataFiles, db);
        }
        return id;
    }

    /**
     * Upserts one image row under the given template, resolving its two image names through the
     * zip map, and returns the image id.
     */
    private int applyUpdateFormTemplateImage(
            Element formTemplateImageElement, int formTemplateId, HashMap<String, byte[]> dataFiles,
            SQLiteDatabase db
    ) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        int id = Integer.valueOf(formTemplateImageElement.getAttribute("id")).intValue();
        String name = formTemplateImageElement.getAttribute("name");
        byte[] image2x = dataFiles.get(formTemplateImageElement.getAttribute("image_2x"));
        byte[] image3x = dataFiles.get(formTemplateImageElement.getAttribute("image_3x"));
        Date updateDate = format.parse(formTemplateImageElement.getAttribute("update_date"));

        String sql = "SELECT COUNT(*) FROM form_template_images WHERE id = ?";
        Boolean recordExists =
                executeScalarInt(sql, new String[] { Integer.toString(id) }, db) > 0;

        if (recordExists) {
            sql =
                "UPDATE form_template_images SET " +
                "form_template_id = ?, " +
                "name = ?, " +
                "image_2x = ?, " +
                "image_3x = ?, " +
                "update_date  = ? " +

                "WHERE id = ?";
            db.execSQL(sql, new Object[] {
                formTemplateId, name, image2x, image3x, (long) (updateDate.getTime() / 1000), id
            });

        } else {
            sql =
                "INSERT INTO form_template_images (" +
                "id, " +
                "form_template_id, " +
                "name, " +
                "image_2x, " +
                "image_3x, " +
                "update_date " +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[] {
                id, formTemplateId, name, image2x, image3x, (long) (updateDate.getTime() / 1000)
            });
        }
        return id;
    }

    /**
     * Reads the user from the root element's attributes, upserts the row under the given company
     * id, and returns the user id for applyUpdate's in-memory lookup.
     */
    private int applyUpdateUser(Element root, int companyId, SQLiteDatabase db) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        int id = Integer.valueOf(root.getAttribute("id")).intValue();
        int roleId = Integer.valueOf(root.getAttribute("role_id")).intValue();
        String username = root.getAttribute("username");
        String email = root.getAttribute("email");
        String password = root.getAttribute("password");
        String name = root.getAttribute("name");

        // Only exactly 1 counts as true here. Android binds a Boolean argument as 1 or 0, which
        // userFromCursor reads back with > 0.
        int _disabled = Integer.valueOf(root.getAttribute("disabled")).intValue();
        Boolean disabled = _disabled == 1;

        int _validated = Integer.valueOf(root.getAttribute("validated")).intValue();
        Boolean validated = _validated == 1;

        Date masterUpdateDate = format.parse(root.getAttribute("master_update_date"));
        Date updateDate = format.parse(root.getAttribute("update_date"));

        String sql = "SELECT COUNT(*) FROM users WHERE id = ?";
        Boolean recordExists =
                executeScalarInt(sql, new String[] { Integer.toString(id) }, db) > 0;

        if (recordExists) {
            sql =
                "UPDATE users SET " +
                "company_id = ?, " +
                "role_id = ?, " +
                "username = ?, " +
                "email = ?, " +
                "name = ?, " +
                "password = ?, " +
                "disabled = ?, " +
                "validated = ?, " +
                "master_update_date = ?, " +
                "update_date  = ? " +

                "WHERE id = ?";
            db.execSQL(sql, new Object[]{
                companyId, roleId, username, email, name, password, disabled, validated,
                (long) (masterUpdateDate.getTime() / 1000), (long) (updateDate.getTime() / 1000), id
            });

        } else {
            sql =
                "INSERT INTO users (" +
                "id, " +
                "company_id, " +
                "role_id, " +
                "username, " +
                "email, " +
                "name, " +
                "password, " +
                "disabled, " +
                "validated, " +
                "master_update_date, " +
                "update_date " +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[]{
                id, companyId, roleId, username, email, name, password, disabled, validated,
                (long) (masterUpdateDate.getTime() / 1000), (long) (updateDate.getTime() / 1000)
            });
        }

        return id;
    }

    //endregion

    //region Utilities

    private static ArrayList<Element> getChildElementsByTagName(Element parent, String tagName) {
        // Unlike Element.getElementsByTagName, which searches all descendants, this keeps only
        // direct element children with an exact tag match, in document order. Nested elements with
        // the same tag are ignored.
        ArrayList<Element> results = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for(int ii = 0; ii < children.getLength(); ii++) {
            Node node = children.item(ii);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) node;
                if (e.getTagName().equals(tagName)) {
                    results.add(e);
                }
            }
        }
        return results;
    }

    /**
     * Reads column 0 of the first row. It suits COUNT(*) queries, which always return one row. It
     * closes only the cursor, so the caller's open transaction is untouched.
     */
    private int executeScalarInt(String sql, String[] values, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(sql, values);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    /**
     * Linear scan that returns the first position where the comparator reports 0, or -1 when none
     * matches or the list is empty.
     */
    public <E> int indexOf(
            ArrayList<? extends E> collection, E entity, Comparator<? super E> comparator
    ) {
        for (int ii = 0; ii < collection.size(); ii++) {
            E elem = collection.get(ii);
            if (comparator.compare(elem, entity) == 0) {
                return ii;
            }
        }
        return -1;
    }

    /**
     * Collects column 0 of every row as an Integer. An empty result gives an empty list, and the
     * database is left open for the caller.
     */
    public ArrayList<Integer> getIds(String sql, String[] values, SQLiteDatabase db) {
        ArrayList<Integer> ids = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, values);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            ids.add(new Integer(id));
            cursor.moveToNext();
        }
        cursor.close();

        return ids;
    }

    /**
     * Looks only in the active user's completed forms. It builds a placeholder form carrying just
     * the wanted id and matches ids by exact, case-sensitive string comparison.
     */
    public int getIndexOfCompleteForm(String completedFormId) {
        Comparator<CompletedForm> comparator = new Comparator<CompletedForm>() {
            @Override
            public int compare(CompletedForm lhs, CompletedForm rhs) {
                return lhs.id.compareTo(rhs.id);
            }
        };
        // The other constructor values are placeholders. Only the id field is read by the
        // comparator.
        CompletedForm compareForm = new CompletedForm(
                "", 0, 0, "", "", "",
                false, null, 0, "", null
        );
        compareForm.id = completedFormId;
        return indexOf(mActiveUser.completedForms, compareForm, comparator);
    }

    //endregion

    public enum CompletedFormState {
        /**
         * These values are what the completed_form_state_id column stores. Changing a number would
         * misread forms already saved.
         */
        draft(1),
        pendingUpload(2),
        error(3),
        uploaded(4);

        private int value;
        CompletedFormState(int aValue) { value = aValue; }
        public int getValue() { return value; }
    }
}
