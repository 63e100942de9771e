/*
 * Adapts a HorizontalDualCheckBox to IDataItem so that its pair of check boxes reads and writes as
 * one string value, using each box's on-value as that box's string form. getValue and setValue
 * convert between this string and the checked states. Id, default value and summary flag are plain
 * stored fields. Editability is not kept in a field; it is read from and written to the enabled
 * state of both boxes.
 */
package au.com.soltedex.takefive.ui.widget;

import au.com.soltedex.takefive.data.model.IDataItem;

public class HorizontalDualCheckBoxDataItem implements IDataItem {
    private String mId;
    private String mDefaultValue;
    private boolean mIsEditable;
    private boolean mUseForSummary;

    public HorizontalDualCheckBox mHorizontalDualCheckBox;

    //region Constructors

    public HorizontalDualCheckBoxDataItem(HorizontalDualCheckBox horizontalDualCheckBox) {
        mHorizontalDualCheckBox = horizontalDualCheckBox;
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
     * Box 1 is tested first, so if both boxes are ticked, box 1's on-value is returned. With
     * neither ticked, the result is the empty string.
     */
    public String getValue() {
        CheckBox checkBox1 = mHorizontalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mHorizontalDualCheckBox.getCheckBox2();

        if (checkBox1.isChecked()) {
            return checkBox1.getOnValue();
        }
        else if (checkBox2.isChecked()) {
            return checkBox2.getOnValue();
        }

        return "";
    }

    /**
     * Value is compared with box 1's on-value, then with box 2's. The box that matches is ticked
     * and the other is cleared, and the empty string clears both. Any other string throws
     * AssertionError. A null value reaches value.equals and throws NullPointerException.
     */
    public void setValue(String value) {
        CheckBox checkBox1 = mHorizontalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mHorizontalDualCheckBox.getCheckBox2();

        if (checkBox1.getOnValue().equals(value)) {
            checkBox1.setChecked(true);
            checkBox2.setChecked(false);
        }
        else if (checkBox2.getOnValue().equals(value)) {
            checkBox1.setChecked(false);
            checkBox2.setChecked(true);
        }
        else {
            if (value.equals("")) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
            }
            else {
                throw new AssertionError("Invalid value");
            }
        }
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

    /**
     * Editable only when both boxes are enabled, so a single disabled box makes the item report
     * read-only.
     */
    public boolean getIsEditable() {
        CheckBox checkBox1 = mHorizontalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mHorizontalDualCheckBox.getCheckBox2();
        return checkBox1.isEnabled() && checkBox2.isEnabled();
    }

    public void setIsEditable(boolean isEditable) {
        CheckBox checkBox1 = mHorizontalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mHorizontalDualCheckBox.getCheckBox2();
        checkBox1.setEnabled(isEditable);
        checkBox2.setEnabled(isEditable);
    }

    //endregion

}
