/*
 * Model of a user account row: company and role ids, login details, disabled and validated flags,
 * and master and local update dates. It can also hold resolved Role and Company objects.
 * completedForms starts empty and neither constructor fills it. The no-argument constructor leaves
 * every field at its default.
 */
package au.com.soltedex.takefive.data.model;

import java.util.ArrayList;
import java.util.Date;

public class User {
    public int id;
    public int companyId;
    public int roleId;
    public String username;
    public String email;
    public String name;
    public String password;
    public boolean disabled;
    public boolean validated;
    public Date masterUpdateDate;
    public Date updateDate;

    /**
     * Starts empty and is filled outside this class.
     */
    public ArrayList<CompletedForm> completedForms = new ArrayList<>();

    // relationships
    public Role role;
    public Company company;

    public User() { }

    /**
     * role and company may be null, as DbHelper.getAllUsers passes them.
     */
    public User(int id, int companyId, int roleId, String username, String email, String name, String password, boolean disabled, boolean validated, Date masterUpdateDate, Date updateDate, Role role, Company company) {
        this.id = id;
        this.companyId = companyId;
        this.roleId = roleId;
        this.username = username;
        this.email = email;
        this.name = name;
        this.password = password;
        this.disabled = disabled;
        this.validated = validated;
        this.masterUpdateDate = masterUpdateDate;
        this.updateDate = updateDate;

        this.role = role;
        this.company = company;
    }
}
