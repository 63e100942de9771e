package au.com.soltedex.takefive.ui.widget;

import au.com.soltedex.takefive.data.model.IDataItem;

/**
 * A checkbox as a form field; its value is the box's on-value or off-value.
 */
public class CheckBoxDataItem implements IDataItem {

    // The id of the field.
    private String mId;

    // The checkbox associated with this data item.
    public CheckBox mCheckBox;

    // The default value of the checkbox.
    private String mDefaultValue;

    // Whether to use this checkbox when generating the summary
    private boolean mUseForSummary;

    private boolean mIsEditable;

    /**
     * The id must be set before this item is added to a CheckBoxGroupDataItem, which keys its
     * boxes by id.
     */
    public CheckBoxDataItem(CheckBox checkBox) {
        this.mCheckBox = checkBox;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    /**
     * getValue returns the on-value or off-value depending on whether the
     * checkbox is checked or not.
     */
    @Override
    public String getValue() {
        if (mCheckBox.isChecked()) {
            return mCheckBox.getOnValue();
        } else {
            return mCheckBox.getOffValue();
        }
    }

    /**
     * setValue sets the value of the checkbox. The value stored is "onValue" if
     * the checkbox is checked. And "offValue" if the checkbox is unchecked. So
     * when restoring, we check if it matches either value.
     */
    @Override
    public void setValue(String value) {

        // The on-value is tested first, so if both values are equal, setting that value checks the
        // box.
        if (mCheckBox.getOnValue().equals(value)) {
            mCheckBox.setChecked(true);
        } else if (mCheckBox.getOffValue().equals(value)) {
            mCheckBox.setChecked(false);
        } else {
            // AssertionError is thrown explicitly, so it fires even with assertions disabled. A
            // null value ends here too.
            throw new AssertionError("Invalid value");
        }
    }

    @Override
    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    @Override
    public boolean getUseForSummary() {
        return mUseForSummary;
    }

    @Override
    public void setUseForSummary(boolean useForSummary) {
        mUseForSummary = useForSummary;
    }

    @Override
    public boolean getIsEditable() {
        // Editability is read from the view's enabled state, not from a stored flag.
        return mCheckBox.isEnabled();
    }

    @Override
    public void setIsEditable(boolean isEditable) {
        mCheckBox.setEnabled(isEditable);
    }

}
