/*
 * Model of a company row: id, name, IANA time-zone string and last update date. It also holds a
 * list of form-template links, which starts empty because the constructor does not fill it.
 */
package au.com.soltedex.takefive.data.model;

import java.util.ArrayList;
import java.util.Date;

public class Company {
    public int id;
    public String name;
    public String timeZone;
    public Date updateDate;

    public ArrayList<CompanyFormTemplate> companyFormTemplates = new ArrayList<>();

    public Company(int id, String name, String timeZone, Date updateDate) {
        this.id = id;
        this.name = name;
        this.timeZone = timeZone;
        this.updateDate = updateDate;
    }
}
