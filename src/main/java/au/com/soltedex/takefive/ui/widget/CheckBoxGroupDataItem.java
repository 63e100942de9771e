/*
 * Form data item that treats several CheckBoxDataItems as one field, keyed by each item's id. In
 * single-selection mode, the click listener attached by add unchecks every other box after a
 * click, giving radio-button behaviour. In multiple-selection mode, clicks are left alone.
 * getValue joins the checked boxes' values with ", ", and setValue splits on that same separator
 * to restore them. Editability is read and set across all boxes together.
 */
package au.com.soltedex.takefive.ui.widget;

import android.view.View;

import au.com.soltedex.takefive.data.model.IDataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CheckBoxGroupDataItem implements IDataItem {

    // The id of the field.
    private String mId;

    // The checkboxes associated with this data item.
    private HashMap<String, CheckBoxDataItem> mCheckBoxes = new HashMap<>();

    // The default value of the checkbox.
    private String mDefaultValue;

    // Whether to use this checkbox when generating the summary
    private boolean mUseForSummary;

    // Allow multiple checkboxes to be selected
    private boolean mAllowMutlipleSelection;

    private boolean mIsEditable;

    public CheckBoxGroupDataItem(boolean allowMultipleSelection) {
        mAllowMutlipleSelection = allowMultipleSelection;
    }

    public void add(CheckBoxDataItem checkBoxDataItem) {
        // The item's id must be set before add, because it is keyed by whatever getId returns at
        // this moment.
        mCheckBoxes.put(checkBoxDataItem.getId(), checkBoxDataItem);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // In multiple-selection mode the listener does nothing, so each box toggles
                // independently.
                if (mAllowMutlipleSelection) {
                    return;
                }

                // Allow only one to be checked
                for (CheckBoxDataItem each : mCheckBoxes.values()) {
                    // The clicked box is skipped so it keeps the state the click gave it. Clicking
                    // an already checked box therefore leaves none checked.
                    if (each.mCheckBox.equals(view)) {
                        continue;
                    }

                    if (each.mCheckBox.isChecked()) {
                        each.mCheckBox.setChecked(false);
                    }
                }

            }
        };

        // This replaces any click listener already set on the box.
        checkBoxDataItem.mCheckBox.setOnClickListener(onClickListener);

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
     * getValue returns the list of checked values separated by commas.
     */
    @Override
    public String getValue() {

        ArrayList<String> checkedValues = new ArrayList<>();
        for (CheckBoxDataItem each : mCheckBoxes.values()) {
            if (each.mCheckBox.isChecked()) {
                // Because the box is checked, each.getValue() returns its on-value.
                checkedValues.add(each.getValue());
            }
        }

        String allCheckedValues = "";
        // Checked on-values "A" and "B" give "A, B"; with none checked the result is "".
        for (int i = 0; i < checkedValues.size(); i++) {
            if (allCheckedValues.length() != 0) {
                allCheckedValues += ", ";
            }
            allCheckedValues += checkedValues.get(i);
        }

        return allCheckedValues;
    }

    /**
     * setValue sets the value of the checkbox. The value is a comma separated
     * list of on-values.
     */
    @Override
    public void setValue(String value) {

        // value must not be null. "A, B" splits to [A, B]. Every box whose on-value is in the list
        // is checked and every other box is unchecked, so missing values clear boxes.
        List<String> onValues = Arrays.asList(value.split(", "));

        for (CheckBoxDataItem each : mCheckBoxes.values()) {
            each.mCheckBox.setChecked(onValues.contains(each.mCheckBox.getOnValue()));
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
        // Starts as true, so an empty group reports editable; any one disabled box makes the group
        // report false.
        boolean isEditable = true;
        for (CheckBoxDataItem each : mCheckBoxes.values()) {
            isEditable = isEditable && each.getIsEditable();
        }
        return isEditable;
    }

    @Override
    public void setIsEditable(boolean isEditable) {
        for (CheckBoxDataItem each : mCheckBoxes.values()) {
            each.setIsEditable(isEditable);
        }
    }

}
