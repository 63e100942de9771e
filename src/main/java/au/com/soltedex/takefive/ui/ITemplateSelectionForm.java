/*
 * Lets the template picker receive the list of form templates to choose from.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.FormTemplate;

import java.util.ArrayList;

public interface ITemplateSelectionForm {

    void displayTemplates(ArrayList<FormTemplate> formTemplates);
}
