/*
 * Runtime form built from a template: its list of data items, the item used for the summary, and
 * the minimum app version code it needs. All of these start empty, null or 0.
 */
package au.com.soltedex.takefive.data.model;

import java.util.ArrayList;

public class InstantiatedFormTemplate {
    public ArrayList<IDataItem> dataItems = new ArrayList<>();
    public IDataItem summaryDataItem = null;
    public FormTemplate formTemplate = null;
    public int minimumAppVersionCode = 0;

    public InstantiatedFormTemplate() {}
}
