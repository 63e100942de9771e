/*
 * Implemented by FormFragment. A form is shown either fresh from a template with preferences, or
 * from a saved completed form.
 */
package au.com.soltedex.takefive.ui;

import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.FormTemplate;

import java.util.HashMap;

public interface IFormView {
    
    void displayForm(FormTemplate formTemplate, HashMap<String, String> preferences);
    
    void displayForm(CompletedForm completedForm);
}
