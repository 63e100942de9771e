package au.com.soltedex.takefive.data;

import au.com.soltedex.takefive.data.db.IDbHelper;

/** Interface to data management classes. Add additional specific data access methods to this interface (as required) */
public interface IDataManager extends IDbHelper {

}
