/*
 * A named image owned by a form template through formTemplateId, with 2X and 3X drawables and an
 * update date; FormTemplate.images stores these objects keyed by name.
 */
package au.com.soltedex.takefive.data.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class FormTemplateImage {
    // Properties
    public int id;
    public int formTemplateId;
    public String name;
    public Drawable image2X;
    public Drawable image3X;
    public Date updateDate;

    public FormTemplateImage(int id, int formTemplateId, String name, Drawable image2X, Drawable image3X, Date updateDate) {
        this.id = id;
        this.formTemplateId = formTemplateId;
        this.name = name;
        this.image2X = image2X;
        this.image3X = image3X;
        this.updateDate = updateDate;
    }

}
