/*
 * Describes a form template: its numeric and user-facing ids, version, name, description, notes,
 * definition text and update date. It also holds ten drawables, a 2X and a 3X version each of the
 * plain icon and of four status icons (draft, pending upload, error and uploaded);
 * CompletedForm.getGlyph picks among the 3X status icons. Named images are kept in a map that
 * starts empty because the constructor does not fill it.
 */
package au.com.soltedex.takefive.data.model;

import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.HashMap;

public class FormTemplate {
    // Properties
    public int id;
    /**
     * An identifier separate from the numeric id.
     */
    public String userFacingId;
    public String version;
    public String name;
    public String description;
    public String notes;
    public Drawable image2X;
    public Drawable image3X;
    public Drawable draftImage2X;
    public Drawable draftImage3X;
    public Drawable pendingUploadImage2X;
    public Drawable pendingUploadImage3X;
    public Drawable errorImage2X;
    public Drawable errorImage3X;
    public Drawable uploadedImage2X;
    public Drawable uploadedImage3X;

    public String definition;
    public Date updateDate;

    // Relationships
    public HashMap<String, FormTemplateImage> images = new HashMap<>();   // so that we can find the image by name

    /**
     * Takes 18 arguments in the same order as the fields. Ten of them are Drawables, so swapped
     * positions compile without error and show the wrong icon.
     */
    public FormTemplate(int id, String userFacingId, String version, String name, String description, String notes, Drawable image2X, Drawable image3X, Drawable draftImage2X, Drawable draftImage3X, Drawable pendingUploadImage2X,Drawable pendingUploadImage3X, Drawable errorImage2X, Drawable errorImage3X, Drawable uploadedImage2X, Drawable uploadedImage3X, String definition, Date updateDate) {
        this.id = id;
        this.userFacingId = userFacingId;
        this.version = version;
        this.name = name;
        this.description = description;
        this.notes = notes;
        this.image2X = image2X;
        this.image3X = image3X;
        this.draftImage2X = draftImage2X;
        this.draftImage3X = draftImage3X;
        this.pendingUploadImage2X = pendingUploadImage2X;
        this.pendingUploadImage3X = pendingUploadImage3X;
        this.errorImage2X = errorImage2X;
        this.errorImage3X = errorImage3X;
        this.uploadedImage2X = uploadedImage2X;
        this.uploadedImage3X = uploadedImage3X;
        this.definition = definition;
        this.updateDate = updateDate;
    }
}
