/*
 * Contract for one field of an instantiated form: a string id, current and default values, and
 * flags for whether it is editable and whether it feeds the summary.
 */
package au.com.soltedex.takefive.data.model;

public interface IDataItem {
    String getId();
    void setId(String value);

    String getValue();
    void setValue(String value);

    String getDefaultValue();
    void setDefaultValue(String value);

    boolean getIsEditable();
    void setIsEditable(boolean value);

    boolean getUseForSummary();
    void setUseForSummary(boolean value);
}
