package au.com.soltedex.takefive.data.model;

/**
 * A row of the roles table. A user points at its role by roleId.
 */
public class Role {
    public int id;
    public String name;

    public Role(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
