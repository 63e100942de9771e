/*
 * Adapts a VerticalDualCheckBox to IDataItem, turning its two check boxes into one string value
 * and back through each box's on-value. The view's click listeners keep user choices to at most
 * one ticked box. setValue follows the same rule by clearing whichever box it does not tick. Id,
 * default value and summary flag are plain fields. Editability lives in the enabled state of both
 * boxes.
 */
package au.com.soltedex.takefive.ui.widget;

import au.com.soltedex.takefive.data.model.IDataItem;

public class VerticalDualCheckBoxDataItem implements IDataItem {
    private String mId;
    private String mDefaultValue;
    private boolean mIsEditable;
    private boolean mUseForSummary;

    public VerticalDualCheckBox mVerticalDualCheckBox;

    //region Constructors

    public VerticalDualCheckBoxDataItem(VerticalDualCheckBox verticalDualCheckBox) {
        mVerticalDualCheckBox = verticalDualCheckBox;
    }

    //endregion

    //region Getters/Setters

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Box 1 has priority: if both boxes are ticked, its on-value is returned. If neither is
     * ticked, the empty string is returned.
     */
    public String getValue() {
        CheckBox checkBox1 = mVerticalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mVerticalDualCheckBox.getCheckBox2();

        if (checkBox1.isChecked()) {
            return checkBox1.getOnValue();
        }
        else if (checkBox2.isChecked()) {
            return checkBox2.getOnValue();
        }

        return "";
    }

    /**
     * Example: a value equal to box 2's on-value clears box 1 and ticks box 2. The empty string
     * clears both boxes. Any unmatched non-empty string throws AssertionError. A null value throws
     * NullPointerException at value.equals.
     */
    public void setValue(String value) {
        CheckBox checkBox1 = mVerticalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mVerticalDualCheckBox.getCheckBox2();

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
     * Returns true only when both boxes are enabled.
     */
    public boolean getIsEditable() {
        CheckBox checkBox1 = mVerticalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mVerticalDualCheckBox.getCheckBox2();
        return checkBox1.isEnabled() && checkBox2.isEnabled();
    }

    public void setIsEditable(boolean isEditable) {
        CheckBox checkBox1 = mVerticalDualCheckBox.getCheckBox1();
        CheckBox checkBox2 = mVerticalDualCheckBox.getCheckBox2();
        checkBox1.setEnabled(isEditable);
        checkBox2.setEnabled(isEditable);
    }

    //endregion

}
