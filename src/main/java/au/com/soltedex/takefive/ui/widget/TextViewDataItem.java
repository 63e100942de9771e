/*
 * Wraps an EditText, held together with its NestedScrollView, as an IDataItem whose value is the
 * text field's current contents. Id, default value and summary flag are plain stored fields.
 * Editability is kept in a field that starts as true and is mirrored onto the EditText's
 * focusability.
 */
package au.com.soltedex.takefive.ui.widget;

import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import au.com.soltedex.takefive.data.model.IDataItem;

public class TextViewDataItem implements IDataItem {
    private String mId;
    private String mDefaultValue;
    private boolean mUseForSummary;
    private boolean mIsEditable = true;

    public EditText mEditText;
    public NestedScrollView mNestedScrollView;

    //region Constructors

    public TextViewDataItem(EditText editText, NestedScrollView nestedScrollView) {
        mEditText = editText;
        mNestedScrollView = nestedScrollView;
    }

    //endregion

    //region Getters/Setters

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * The text is read from the view on each call, so the result includes any edits the user made
     * after the last setValue.
     */
    public String getValue() {
        return mEditText.getText().toString();
    }

    public void setValue(String value) {
        mEditText.setText(value);
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public boolean getUseForSummary() {
        return mUseForSummary;
    }

    public void setUseForSummary(boolean useForSummary) {
        mUseForSummary = useForSummary;
    }

    public boolean getIsEditable() {
        return mIsEditable;
    }

    /**
     * Only focusability changes, not the enabled state. The field keeps the flag because
     * getIsEditable reads the field and not the view.
     */
    public void setIsEditable(boolean isEditable) {
        mIsEditable = isEditable;
        mEditText.setFocusable(isEditable);
    }

    //endregion
}
