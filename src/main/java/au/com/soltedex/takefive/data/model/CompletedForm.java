/*
 * A user's filled-in form: its template and user ids, data and summary text, location, completion
 * date, state and error text. getGlyph picks the status icon for the form from its linked template
 * according to the state id.
 */
package au.com.soltedex.takefive.data.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class CompletedForm{
    /**
     * Held as a String, unlike the int ids of the other models.
     */
    public String id;
    public int formTemplateId;
    public int userId;
    public String data;
    public String summary;
    public String location;
    public boolean userWasDisabled;

    public Date completionDate;
    /**
     * Compared against the Model.CompletedFormState values in getGlyph.
     */
    public int completedFormStateId;
    public String error;

    // Relationships
    public FormTemplate formTemplate;


    public CompletedForm(String id, int formTemplateId, int userId, String data, String summary, String location, boolean userWasDisabled, Date completionDate, int completedFormStateId, String error, FormTemplate formTemplate) {
        this.id = id;
        this.formTemplateId = formTemplateId;
        this.userId = userId;
        this.data = data;
        this.summary = summary;
        this.location = location;
        this.userWasDisabled = userWasDisabled;
        this.completionDate = completionDate;
        this.completedFormStateId = completedFormStateId;
        this.error = error;

        this.formTemplate = formTemplate;
    }

    // Functions
    public Drawable getGlyph() {
        // The uploaded, pending-upload and error states each map to their own 3X icon. Any other
        // state id, known or not, falls back to draftImage3X. formTemplate must be non-null here,
        // or the field access throws NullPointerException.
        if (this.completedFormStateId == Model.CompletedFormState.uploaded.getValue()) {
            return this.formTemplate.uploadedImage3X;
        }
        else if (this.completedFormStateId == Model.CompletedFormState.pendingUpload.getValue()) {
            return this.formTemplate.pendingUploadImage3X;
        }
        else if (this.completedFormStateId == Model.CompletedFormState.error.getValue()) {
            return this.formTemplate.errorImage3X;
        }
        else {
            return this.formTemplate.draftImage3X;
        }
    }
}
