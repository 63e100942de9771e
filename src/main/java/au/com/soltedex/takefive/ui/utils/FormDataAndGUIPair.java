/*
 * Holder pairing a list of views with an InstantiatedFormTemplate; both fields start as new empty
 * objects rather than null.
 */
package au.com.soltedex.takefive.ui.utils;

import android.view.View;

import au.com.soltedex.takefive.data.model.InstantiatedFormTemplate;

import java.util.ArrayList;

public class FormDataAndGUIPair {
    public ArrayList<View> Views = new ArrayList<View>();
    public InstantiatedFormTemplate InstantiatedFormTemplate = new InstantiatedFormTemplate();
}
