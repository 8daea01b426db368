package cache.appcategory;

/**
 * SQL definitions for relevant table(s).
 * 
 */
class WfAppCategoryCommon
{
	public static final int DB_VERSION = 1;
	
	//Tables names
	public static final String TBL_GLOBALS = "globals";
	public static final String TBL_CATEGORIES = "categories";
	
	//Column names
	//Globals table
	public static final String COL_DB_VER = "db_ver";
	public static final String COL_TIMESTAMP = "timestamp";
	//Categories table
	public static final String COL_APP_NAME= "app_name";
	public static final String COL_APP_CATEGORY = "app_cat";
	
	
	/**
	 * For example, "categories" gives "categories_id".
	 */
	public static String IdColumn(final String tblName)
	{
		return tblName + "_id";
	}
}
