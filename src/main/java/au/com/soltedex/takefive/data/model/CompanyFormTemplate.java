/*
 * Link record that joins a company to a form template by their ids, and carries the FormTemplate
 * object alongside formTemplateId.
 */
package au.com.soltedex.takefive.data.model;

public class CompanyFormTemplate {
    public CompanyFormTemplate(int id, int companyId, int formTemplateId, FormTemplate formTemplate) {
        this.id = id;
        this.companyId = companyId;
        this.formTemplateId = formTemplateId;
        this.formTemplate = formTemplate;
    }

    public int id;
    public int companyId;
    public int formTemplateId;
    public FormTemplate formTemplate;
}
