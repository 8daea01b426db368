package cache.opa;

/**
 * Defines database tables and columns for OPA Rule table
 * OPA file is an sqlite db containing a rule table and with a globals table
 * to contain the db version and server timestamp. 
 */
class WfOpaCommon {
    
    /** Version of generated DBs. */
    public static final int DB_VERSION = 1;

    /** Rules table */
    public static final String TBL_RULES = "rules";

    /** Rules table column names */
    public static final String COL_APP_NAME = "app_name";
    /**
     * app_id together with net_id forms the rules primary key, so a second rule for the same pair
     * fails on insert.
     */
    public static final String COL_APP_ID = "app_id";
    public static final String COL_NET_NAME = "net_name";
    public static final String COL_NET_ID = "net_id";
    public static final String COL_DELAY_SWITCH = "delay_switch";
    public static final String COL_NOTIFICATION = "notification";
    public static final String COL_NOTIFICATION_TEXT = "notification_text";
    public static final String COL_NOTIFICATION_TITLE = "notification_title";
    
    /** Additional column names */
    public static final String COL_FOREGROUND = "foreground";
    public static final String COL_SERIAL = "serial";
    public static final String COL_THROUGHPUT = "throughput";
    
    /** Globals table */
    public static final String TBL_GLOBALS = "globals";

    /** Globals table column names.
     */
    public static final String COL_DB_VER = "db_ver";
    /**
     * Milliseconds since 1970, written by WfOpaFileCreator when it commits, and read back as a
     * 64-bit value.
     */
    public static final String COL_TIMESTAMP = "timestamp";
    
    /**
     * Appends "_id", so "rules" gives "rules_id".
     */
    public static String IdColumn(final String tableName) {
        return (new StringBuilder(tableName).append("_id").toString());
    }
    
    
}
