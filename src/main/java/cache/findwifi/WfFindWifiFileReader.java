package cache.findwifi;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TFileStatus;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

/*-------------------------------------------------------------------------------------------------
    Implementation of the cache file that holds FindWifi info.

    Each operation opens the SQLite file and closes it again when done.
-------------------------------------------------------------------------------------------------*/

public class WfFindWifiFileReader implements WfCacheFileItf
   {
   private int                      mDbVersion;
   private int                      mPid;

   private boolean                  mErrorFlag;
   private boolean                  mKeepFlag;
   private boolean                  mHandled;
   private final boolean            mIsServerFile;
   private long                     mServerTimestamp;
   
   private static final String      module = "FindWifi";
   
   private static final String      LANUAGES_SEPERATOR = " ~ ";
   private static TLanguage         mCurrentLanguage = null;
   
   // Searches that are not ordered by distance are ordered by record id modulo this value,
   //    which gives a pseudo-random order
   public static final int          PSEUDO_RANDOM_GAP_PREFERENCER = 500;
   
   // Full path of cache file, on local machine
   String                           mFullPath;
   
   // Modification timestamp, as reported from local machine's file system
   private long                     mModificationTimeOnLocalFileSystem;
   
   /*-----------------------------------------------------------------------------
      A syntactically convenient way to cast base references
   -----------------------------------------------------------------------------*/
   public static WfFindWifiFileReader UpCast (WfCacheFileItf fileBase) 
      {
      // This throws ClassCastException if the reference is not a WfFindWifiFileReader.
      return ((WfFindWifiFileReader) fileBase);
      }

   /*-----------------------------------------------------------------------------
      Create a reader for a server file and load its globals.
      The file is closed again once loading is done.
   -----------------------------------------------------------------------------*/
   public static WfFindWifiFileReader CreateLoadAndClose (FileMgrItf fileMgr, final String fullPath)
      {
      WfFindWifiFileReader mFile = new WfFindWifiFileReader (fullPath, true);
      mFile.Construct (fileMgr);
      return mFile; 
      }

   /*-----------------------------------------------------------------------------
      Create a simple reader from a full path, with no further information.
      Nothing is loaded from the file here.
   -----------------------------------------------------------------------------*/
   static WfFindWifiFileReader CreateSimpleReader (final String fullPath)
      {
      WfFindWifiFileReader reader = new WfFindWifiFileReader (fullPath, false);
      reader.Construct (null);
      return reader;
      }

   /*-----------------------------------------------------------------------------
      Search for place records and return them as a list.
   -----------------------------------------------------------------------------*/
   ArrayList<WfWifiPlaceRecord> SearchRecords (final WfPlaceSearch search) throws WfFindWifiException, Exception
      {
      // Each public query opens its own read-only connection and closes it in finally, even when
      // the search throws. No connection is held between calls.
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         return (DoSearch (db, search, "place"));
         }
      finally
         {
         CloseDb (db);
         }
      }
   
   /*-----------------------------------------------------------------------------
    Get the last update timestamp of a given PID's records
   -----------------------------------------------------------------------------*/
   Long GetPidLastUpdate (int pid) throws Exception
      {
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         return DoGetPidLastUpdate (db, pid);
         }
      finally
         {
         CloseDb (db);
         }
      }

   /*-----------------------------------------------------------------------------
      Search for user saved records and return them as a list.
   -----------------------------------------------------------------------------*/
   ArrayList<WfWifiPlaceRecord> SearchUserSavedRecords (final WfPlaceSearch search) throws WfFindWifiException, Exception
      {
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         return (DoSearch (db, search, "saved_searches"));
         }
      finally
         {
         CloseDb (db);
         }
      }

   /*-----------------------------------------------------------------------------
       Get all PIDs and their state contained in the file
      results are map between PID key and the PidState object that contains its state.
   -----------------------------------------------------------------------------*/
   Map<Integer,WfPidState> GetPidsState() throws Exception
      { 
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         return DoGetPidsState (db);
         }
      finally
         {
         CloseDb (db);
         }
      }
   
   /*-----------------------------------------------------------------------------
    Get the global file state (PID is 0)
   -----------------------------------------------------------------------------*/
   public WfPidState GetGlobalFileState() throws Exception 
      {
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         return DoGetGlobalFileState (db);
         }
      finally
         {
         CloseDb (db);
         }
      }

   /*-----------------------------------------------------------------------------
      Did user mark this file as handled ?
   -----------------------------------------------------------------------------*/
   boolean IsHandled()
      {
      return mHandled;
      }

   /*-----------------------------------------------------------------------------
      User calls this method when he has finished with file. A handled marker row
         is written and the file content is dropped.
   -----------------------------------------------------------------------------*/
   void MarkHandled () throws Exception
      { // marking means writing a row of zeros to the globals table - which otherwise holds a single row
      // A repeated call does nothing. If the insert throws, mHandled stays false and the content
      // is not dropped.
      if (mHandled)
         return;
      WfSqliteDbItf db = WfSqliteGlobals.GetFactory ().OpenOrCreateWriteable (mFullPath);
      Map<String,WfSqliteValue> map = HandledRowValues ();
      try
         {
         // This adds the all-zero row as a second row in globals. LoadGlobals treats any second
         // row as the handled marker.
         db.Insert ("globals", map);
         }
      finally
         {
         Close (db);
         }
      mHandled = true;
      // This is reached only after the marker row was written. It never throws, because failures
      // are reported as crash reports.
      DropAllContent ();
      }
   
   // Drop the places table and compact the file
   private void DropAllContent()
      { // a failed vacuum is only reported, the content is dropped anyway
      WfSqliteDbItf db = null;
      try
         {
         db = WfSqliteGlobals.GetFactory ().OpenOrCreateWriteable (mFullPath);
         db.ExecSql (DropContentSql ());
         // The VACUUM has its own try, so a failed compaction is reported separately and does not
         // undo the drop that already ran.
         try
            {
            db.ExecSql ("VACUUM;");
            }
         catch (Exception e)
            {
            WfLog.CreateCrashReport (TCrashReportType.CRT_EXCEPTION, module, e, ": Failed to compact content from " + mFullPath);
            }
         }
      catch (Exception e)
         {
         WfLog.CreateCrashReport (TCrashReportType.CRT_EXCEPTION, module, e, ": Failed to delete content from " + mFullPath);
         }
      finally
         {
         Close (db);
         }
      }

   /**
    * Only the place table is dropped. The globals, pids and saved_searches tables stay, so the
    * handled marker and the PID state remain readable.
    */
   private static String DropContentSql()
      {
      return ("DROP TABLE IF EXISTS " + 
                  "place" + ';');
      }

   private Map<String,WfSqliteValue> HandledRowValues()
      {
      Map<String,WfSqliteValue> map = BaseUtilExt.createMap();
      SetValue (map, "db_ver",    0);
      SetValue (map, "pid",       0);
      SetValue (map, "timestamp", 0);
      return map;
      }

   private static void SetValue (Map<String,WfSqliteValue> values, final String col, int val)
      {
      values.put (col, WfSqliteValue.CreateInteger (val));
      }


   @Override
   public String GetFullPath()
      {
      return mFullPath;
      }

   @Override
   public long GetModificationTimeOnLocalFileSystem()
      {
      return mModificationTimeOnLocalFileSystem;
      }

   @Override
   public int GetFileId()
      {
      return mPid;
      }


   @Override
   public String GetRelativeName()
      {
      return WeFiComCacheUtils.GetRelativeName (mFullPath);
      }

   @Override
   public long GetServerTimeStamp()
      {
      return mServerTimestamp;
      }
   
   @Override
   public boolean GetKeepFlag()
      {
      return mKeepFlag;
      }

   @Override
   public void SetKeepFlag(boolean keepFlag)
      {
      mKeepFlag = keepFlag;
      }

   @Override
   public void Close() 
      {
      }

   @Override
   public void Open(FileMgrItf fileMgr) throws WfException
      {
      }


   @Override
   public boolean HasError()
      {
      return mErrorFlag;
      }

   @Override
   public void SetError(boolean errorFlag)
      {
      mErrorFlag = errorFlag;
      }

   /*-----------------------------------------------------------------------------
      Get DB version
   -----------------------------------------------------------------------------*/
   public int GetDbVersion()
      {
      return mDbVersion;
      }
   
   // used by the factory methods
   WfFindWifiFileReader (final String fullPath, boolean serverFile)
      {
      mFullPath = fullPath;
      mIsServerFile = serverFile;
      }


   private void Construct (FileMgrItf fileMgr)
      {
      // A simple reader never touches fileMgr, which is why CreateSimpleReader can pass null. Its
      // version, PID and timestamps stay 0 and mHandled stays false.
      if (!mIsServerFile)
         return; // simple readers load nothing
      
      try
         {
         mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC (mFullPath);
         final String indic = HandledIndicator();
         long handledModificationTime = fileMgr.GetLastModificationTimeInMillisSince1970UTC (indic);
         // The file counts as handled when the ".handled" file beside it was modified after the
         // cache file itself. A cache file rewritten later than its indicator is treated as not
         // handled.
         if (handledModificationTime > mModificationTimeOnLocalFileSystem)
            {
            mHandled = true;
            }
         LoadFile ();
         }
      catch (Throwable e) 
         { // if anything goes wrong we just ignore the file and log a crash
         WfLog.CreateCrashReport (TCrashReportType.CRT_EXCEPTION, module, e, ": Error loading " + WeFiComCacheUtils.GetRelativeName (mFullPath));
         SetError (true);
         }
      }

   private void LoadFile() throws Exception
      { 
      WfSqliteDbItf db = OpenReadOnly ();
      try
         {
         LoadGlobals (db);
         }
      finally
         {
         CloseDb (db);
         }
      }

   private WfSqliteDbItf OpenReadOnly () throws Exception
      {
      WfSqliteFactoryItf factory = WfSqliteGlobals.GetFactory ();
      // Without a registered SQLite factory, nothing can be opened, so this fails with a
      // WfException instead of a null dereference.
      if (factory == null)
         {
         throw new WfException ("SQLite factory not set");
         }
      return factory.OpenReadOnly (mFullPath);
      }

   private void LoadGlobals (WfSqliteDbItf db) throws Exception
      {
      ArrayList<String> cols = GlobalTableCols ();
      String groupBy = WfStringUtils.NullString ();
      String orderBy = WfStringUtils.NullString ();
      String limit   = WfStringUtils.NullString ();
      // With no selection, all rows are returned. Only the first one is read, and the second is
      // checked only for existence.
      WfSqliteCursorItf cursor = db.Query ("globals", cols, WfStringUtils.NullString (), groupBy, orderBy, limit);
      try
         {
         if (!cursor.MoveToNext())
            {
            // An empty globals table is a load error. Construct turns it into the error flag.
            throw new WfException ("Globals table should contain a single row, but contains none");
            }
         // The indices 0, 1 and 2 follow the order of the columns in GlobalTableCols. Reordering
         // that list changes what is read into these fields.
         mDbVersion               = cursor.GetInt32 (0);
         mPid           = cursor.GetInt32 (1);
         mServerTimestamp         = cursor.GetInt64 (2);
         // Normally there is exactly one row. A second row is the marker that MarkHandled inserts,
         // so its presence means the file was already handled. The contents of that extra row are
         // not read.
         if (cursor.MoveToNext()) // more rows?
            {
            mHandled = true;
            }
         }
      finally
         {
         cursor.Close();
         }
      }

   /*-----------------------------------------------------------------------------
      Search for records in the given table using the given search parameters
      Return the records found
      Throws an exception id search is illegal or not possible for any reason
      NOTE: this method must NOT close the given 'db' since it does not "own" it
   -----------------------------------------------------------------------------*/
   private ArrayList<WfWifiPlaceRecord> DoSearch (WfSqliteDbItf db, final WfPlaceSearch search, final String tableName) throws WfFindWifiException, Exception
      {
      // make sure the search object is not broken
      ValidateSearch (search);
      // prepare search parameters
      ArrayList<String> columns = PlaceTableCols (search);
      String selection = SelectionString (search);
      String orderBy   = OrderByString (search, tableName);
      String groupBy   = WfStringUtils.NullString ();
      String limit     = LimitString (search);
      // here perform the actual query
      WfLog.Debug (module, QueryLog (tableName, columns, selection, orderBy, limit));
      WfSqliteCursorItf cursor = db.Query (tableName, columns, selection, groupBy, orderBy, limit);
      WfLog.Debug (module, new StringBuilder ("Got ").append (cursor.GetCount()).append (" results from ").append (GetRelativeName()).append (". Converting..."));
      try
         {
         ArrayList<WfWifiPlaceRecord> result = BuildResultList (cursor, search);
         WfLog.Debug (module, "results converted");
         return (result);
         }
      finally
         {
         cursor.Close();
         }
      }

   /*-----------------------------------------------------------------------------
    Get the last update timestamp of the given placeId
   -----------------------------------------------------------------------------*/

   private Long DoGetPidLastUpdate (WfSqliteDbItf db, int placeId) throws Exception 
      {
      // prepare search parameters
      ArrayList<String> lastUpdateColumn = LastUpdateColumn ();
      String selection = SelectionString (placeId);
      String groupBy   = WfStringUtils.NullString ();
      String orderBy   = WfStringUtils.NullString ();
      String limit     = WfStringUtils.NullString ();
      // here perform the actual query
      WfLog.Debug (module, QueryLog ("pids", lastUpdateColumn, selection, orderBy, limit));
      WfSqliteCursorItf cursor = db.Query ("pids", lastUpdateColumn, selection, groupBy, orderBy, limit);
      try
         {
         // This returns null when the pids table has no row for this PID.
         Long lastUpdateValue = GetLastUpdatValue (cursor);
         WfLog.Debug (module, "Got PID last update result");
         return (lastUpdateValue);
         }
      finally
         {
         cursor.Close();
         }
      }

   /*-----------------------------------------------------------------------------
    Get all PIDs and their state contained in the file
   results are map between PID key and the PidState object that contains its state.
-----------------------------------------------------------------------------*/
   private Map<Integer,WfPidState> DoGetPidsState (WfSqliteDbItf db) throws Exception 
      {
      // prepare search parameters
      ArrayList<String> columns = null; //all columns
      String selection = WfStringUtils.NullString ();
      String groupBy   = WfStringUtils.NullString ();
      String orderBy   = WfStringUtils.NullString ();
      String limit     = WfStringUtils.NullString ();
      // here perform the actual query
      WfLog.Debug (module, QueryLog ("pids", columns, selection, orderBy, limit));
      WfSqliteCursorItf cursor = db.Query ("pids", columns, selection, groupBy, orderBy, limit);
      Map<Integer,WfPidState> result = BaseUtilExt.createMap(0);
      try
         {
         GetPidStateValues (cursor, result);
         WfLog.Debug (module, "Got PIDs state values");
         return (result);
         }
      finally
         {
         cursor.Close();
         }
      }
   /*-----------------------------------------------------------------------------
      Get the global file state
   -----------------------------------------------------------------------------*/
   private WfPidState DoGetGlobalFileState (WfSqliteDbItf db) throws Exception 
      {
      // prepare search parameters
      ArrayList<String> columns = null; //all columns
      // PID 0 selects the file-wide state row.
      String selection = SelectionString (0);
      String groupBy   = WfStringUtils.NullString ();
      String orderBy   = WfStringUtils.NullString ();
      String limit     = WfStringUtils.NullString ();
      // here perform the actual query
      WfLog.Debug (module, QueryLog ("pids", columns, selection, orderBy, limit));
      WfSqliteCursorItf cursor = db.Query ("pids", columns, selection, groupBy, orderBy, limit);
      try
         {
         WfPidState pidState = GetPidStateValue(cursor);
         WfLog.Debug (module, "Got PIDs state values");
         return (pidState);
         }
      finally
         {
         cursor.Close();
         }
      }
   
   // Extracts all PID state rows from given cursor
   // results are map between PID key and the PidState object that contains its state.
   private void GetPidStateValues (WfSqliteCursorItf cursor, Map<Integer,WfPidState> result) throws Exception
      {
      StringBuilder sb = new StringBuilder();
      while (cursor.MoveToNext())
         {
         WfPidState row = CursorToPidState (cursor);
         sb.append (row.toString());
         sb.append(", ");
         // If a PID appears in more than one row, the later row replaces the earlier one in the
         // map.
         result.put (row.mPid, row);
         }
      WfLog.Debug (module, new StringBuilder ("Pids state: ").append (sb.toString()));
      }

   private WfPidState GetPidStateValue (WfSqliteCursorItf cursor) throws Exception 
      {
      WfPidState pidState = null;
      while (cursor.MoveToNext())
         {
         // If several rows match, the last one wins. If none match, the result is null.
         pidState = CursorToPidState (cursor);
         }
      return pidState;
      }
   
   private WfPidState CursorToPidState (WfSqliteCursorItf cursor) throws Exception
      {
      int    pid          = cursor.GetInt32 (0);
      long   timestamp    = cursor.GetInt64 (1);
      int    fileStatus   = cursor.GetInt32 (2);
      WfPidState pidState = WfPidState.Create (pid, timestamp, TFileStatus.FromIntToEnum(fileStatus));
      return pidState;
      }
   
   private Long GetLastUpdatValue (WfSqliteCursorItf cursor) throws Exception
      {
      Long lastUpdate = null;
      if (cursor.MoveToNext())
         {
         lastUpdate = cursor.GetInt64 (0);
         }
      return lastUpdate;
      }

   private static ArrayList<String> LastUpdateColumn ()
      {
      ArrayList<String> cols = new ArrayList<String> ();
      AddColumn (cols, "last_update");
      return cols;
      }
   
   private static String SelectionString (int placeId) 
      {
      // The PID is written as a bare number, for example "pid = 42".
      return ("pid" + " = " + placeId);
      }
   
   /*-----------------------------------------------------------------------------
    Build a log line describing the query arguments
   -----------------------------------------------------------------------------*/
   private static String QueryLog (final String tableName, ArrayList<String> colsAsking, String selection, String orderBy, String limit) 
      {
      StringBuilder sb = new StringBuilder("Asking query: ");
      sb.append ("table=").append (tableName);
      sb.append (",cols=");
      AppendColumns (sb, colsAsking);
      sb.append (",selection=").append (selection);
      sb.append (",orderBy=").append (orderBy);
      sb.append (",limit=").append (limit);
      return (sb.toString());
      }
   
   private static void AppendColumns (StringBuilder sb, ArrayList<String> colsAsking)
      {
      if (colsAsking == null)
         {
         sb.append (WfStringUtils.NullString());
         }
      else
         {
         sb.append ('(');
         int size = colsAsking.size();
         for (int  i=0; i<size; ++i)
            {
            if (i > 0)
               sb.append (',');
            sb.append (colsAsking.get (i));
            }
         }
      }

   /*-----------------------------------------------------------------------------
    Make the selection parameters according to the specified search.
    NOTE: this is the WHERE clause of the SQL query.
-----------------------------------------------------------------------------*/
   private static String SelectionString (final WfPlaceSearch placeSearch) throws WfFindWifiException
      {
      // The And* helpers below dereference placeSearch, so a null search must return before them.
      // It means there is no WHERE clause.
      if (placeSearch == null)
         return WfStringUtils.NullString ();
      StringBuilder sb = new StringBuilder("");
      AndAddressFields (sb, placeSearch);
      AndLocationFields (sb, placeSearch);
      AndLocationType (sb, placeSearch);
      AndCategory (sb, placeSearch);
      AndEncryptionType (sb, placeSearch);
      AndCaptive (sb, placeSearch);
      AndSsidMatch (sb, placeSearch);
      AndFreeTextMatch (sb, placeSearch);
      AndTimeInterval (sb, placeSearch);
      AndExcludeSsids (sb, placeSearch);
      // When no criterion applied, this returns the null-string form, meaning no WHERE clause,
      // rather than an empty string.
      if (sb.length() == 0)
         return (WfStringUtils.NullString()); // no selection params
      return (sb.toString ());
      }
   
   private static String OrderByString (final WfPlaceSearch placeSearch, final String tableName)
      {
      // Rows are sorted ascending on the distance_square alias, so the nearest come first. That
      // alias is present only when PlaceTableCols added it for a vicinity search.
      if (WfPlaceSearch.GetOrderBy (placeSearch) == TPlaceSearchOrderBy.PSO_BY_DISTANCE)
         return "distance_square"; // order results by the distance fro the current location, converging on 0
      // For the place table with id column "id", this gives "id%500". Ids 3 and 503 then sort
      // together, ahead of id 4.
      return WfFindWifiCommon.IdColumn (tableName) + "%" + PSEUDO_RANDOM_GAP_PREFERENCER;
      }
   
   private String LimitString (final WfPlaceSearch placeSearch)
      {
      if (placeSearch == null)
         return (WfStringUtils.NullString ()); // no limit
      int maxResults = placeSearch.GetMaxResults ();
      // Zero or a negative maximum means no LIMIT.
      if (maxResults <= 0)
         return (WfStringUtils.NullString ());
      return ("" + maxResults);
      }
   
   /*-----------------------------------------------------------------------------
      Convert all rows of the given cursor to place records.
   -----------------------------------------------------------------------------*/
   private ArrayList<WfWifiPlaceRecord> BuildResultList (WfSqliteCursorItf cursor, final WfPlaceSearch placeSearch) throws Exception
      {
      ArrayList<WfWifiPlaceRecord> result = new ArrayList<WfWifiPlaceRecord>(0);
      while (cursor.MoveToNext())
         {
         result.add (CursorToRecord (cursor, placeSearch));
         }
      return (result);
      }

   private String HandledIndicator()
      { // append ".handled" to the full name
      // For example, "/data/x.db" gives "/data/x.db.handled".
      StringBuilder sb = new StringBuilder(mFullPath);
      sb.append (".handled");
      return (sb.toString());
      }


   private static WfWifiPlaceRecord CursorToRecord (WfSqliteCursorItf cursor, final WfPlaceSearch placeSearch) throws Exception
      {
      
      // This field is static, so it is shared by every reader. It is reset for each row so that
      // multipleLanguagesValue, which reads it, uses this search's language. It falls back to
      // ENGLISH when there is no search.
      mCurrentLanguage = TLanguage.ENGLISH;
      
      if (placeSearch != null)
         {
         mCurrentLanguage = placeSearch.GetLanguage();
         }
      
      // The column indices follow the order in PlaceTableCols. Index 14 exists only when that list
      // added the distance column for a vicinity search.
      String   ssid        = Col2String   (cursor, 0);
      TEncMode enc         = Col2TEncMode (cursor, 1);
      TCategory cateogry   = Col2TCategory (cursor, 2);
      boolean  captive     = Col2Boolean  (cursor, 3);
      String   name        = Col2String   (cursor, 4);
      double   lat         = cursor.GetFloat64  (5);
      double   lon         = cursor.GetFloat64  (6);
      TLocationType locType= Col2TLocationType (cursor, 7);
      String   country     = Col2String   (cursor, 8);
      String   state       = Col2String   (cursor, 9);
      String   city        = Col2String   (cursor, 10);
      String   street      = Col2String   (cursor, 11);
      String   zipcode     = Col2String   (cursor, 12);
      long     createTime  = cursor.GetInt64  (13);
      // Values are split by language only when a search is given. With a null search, the stored
      // strings are returned as they are, separators included.
      if (placeSearch != null)
         {
          ssid = multipleLanguagesValue(ssid);
         
          name = multipleLanguagesValue(name);
          country = multipleLanguagesValue(country);
          state = multipleLanguagesValue(state);
          city = multipleLanguagesValue(city);
          street = multipleLanguagesValue(street);
          zipcode = multipleLanguagesValue(zipcode);
         }

      // for vincinity search, if not specified record has zero distance from center
      // if it is specified then the column 14 in the result contains the distance square
      double distInMeters = 0;
      final WfVicinity vicinity = WfPlaceSearch.GetVicinity(placeSearch);
      if (vicinity != null)
         {
         // extract 'distance square' value
         double distanceSquareInMetersSquare = Col2Double (cursor, 14);
         // calculate distance itself (take square root)
         distInMeters = Math.sqrt (distanceSquareInMetersSquare);
         }
      
      // Splitting by language returns "" when the selected part is missing or empty, so this also
      // covers names that exist only in another language.
      if (name.length() == 0)
         {// a record without a venue name is named by its ssid
         name = ssid;
         }
      
      WfVenueRecord venueRecord = WfVenueRecord.Create (name, lat, lon, country, state, city, street, zipcode, locType);
      venueRecord.SetDistanceInMeters (distInMeters);
      WfWifiPlaceRecord placeRecord = WfWifiPlaceRecord.Create(ssid, enc, cateogry, captive, venueRecord, createTime);
      return placeRecord;
      }

   private static TEncMode Col2TEncMode (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      int enc = cursor.GetInt32 (colIx);
      TEncMode tEnc = TEncMode.FromIntToEnum (enc);
      return tEnc;
      }

   /**
    * An unknown category code does not fail the row. It is logged and mapped to CTG_OTHER.
    * Encryption and location type codes get no such fallback.
    */
   private static TCategory Col2TCategory (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      int categoryInt = cursor.GetInt32 (colIx);
      TCategory cat = TCategory.CTG_NONE;
      try
         {
         cat = TCategory.FromIntToEnum (categoryInt);
         }
      catch (WfException e)
         {
         WfLog.Warn (module, new StringBuilder ("Got unknown category code: ").append (categoryInt).append (". Assuming category \"Other\""));
         cat = TCategory.CTG_OTHER;
         }
      return cat;
      }

   private static TLocationType Col2TLocationType (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      int locType = cursor.GetInt32 (colIx);
      TLocationType tLocType = TLocationType.FromIntToEnum (locType);
      return tLocType;
      }

   /*-----------------------------------------------------------------------------
    Extend the selection string with match criteria for address fields.
    NOTE: No validation here - it is done by ValidateSearch.
-----------------------------------------------------------------------------*/
   private static void AndAddressFields (StringBuilder sb, final WfPlaceSearch placeSearch)
      {
      final String country   = placeSearch.GetCountry ();
      // The like strings are built even for null fields, but each one is used only after its field
      // has been checked as non-null.
      final String countryLike = GetLikeString(country);
      final String state     = placeSearch.GetState ();
      final String stateLike = GetLikeString(state);
      final String city      = placeSearch.GetCity ();
      final String cityLike = GetLikeString(city);
      final String street    = placeSearch.GetStreet ();
      final String streetLike = GetLikeString(street);
      final String zipCode   = placeSearch.GetZipCode ();
      final String zipCodeLike = GetLikeString(zipCode);
      // Address criteria follow a hierarchy. State and city are used only under a country, and
      // street only under a city. Zip code applies on its own. ValidateSearch has already rejected
      // a street without a city, and a city or state without a country.
      if (country != null) // No need to check relevance here
         {
         AppendAnd (sb, "country",  " like ", countryLike);
         if (state != null)
            AppendAnd (sb, "state",  " like ", stateLike);
         if (city != null)
            {
            AppendAnd (sb, "city",   " like ", cityLike);
            if (street != null)
               AppendAnd (sb, "street", " like ", streetLike);
            }
         }
      if (zipCode != null)
         AppendAnd (sb, "zipcode", " like ", zipCodeLike);
      }

   private static String GetLikeString (String str)
      {
      return ("%" + str + "%");
      }
   /*-----------------------------------------------------------------------------
    Extend the selection string with match criteria for location (vicinity) fields.
    NOTE: Nothing is added when the center is missing or the radius is negative.
-----------------------------------------------------------------------------*/
   private static void AndLocationFields (StringBuilder sb, final WfPlaceSearch placeSearch)
      {
      final WfVicinity vicinity = WfPlaceSearch.GetVicinity(placeSearch);
      if (vicinity == null)
         return; // no location selection
      final WfCoordinates center  = vicinity.GetCenter ();
      final double        radius = vicinity.GetRadius ();
      if ((center == null) || (radius < 0))
         return; // no location selection - treat 'radius' as irrelevant.
      // The column list adds distance_square only for a vicinity search, and this filter refers to
      // that alias. The radius is squared and truncated to a long. A radius of 500 gives
      // "distance_square<250000", and a radius of 10.7 gives "<114".
      AppendAnd (sb, "distance_square", "<", (long)(radius*radius));
      }

   /*-----------------------------------------------------------------------------
    Extend the selection string by a location type match requirement.
-----------------------------------------------------------------------------*/
   private static void AndLocationType (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      if (!placeSearch.IsLocationTypeRelevant())
         return; // location type is irrelevant
      AppendAnd (sb, "loctype", "=", placeSearch.GetLocationType().fromEnumToInt());
      }

   private static void AndCategory (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      if (!placeSearch.IsCategoryRelevant())
         return; // category is irrelevant
      AppendAnd (sb, "category", "=", placeSearch.GetCategory().fromEnumToInt());
      }

   private static void AndEncryptionType (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      if (placeSearch.IsIncludeSecure ())
         return; // secure networks are allowed - there is no restriction here
      AppendAnd (sb, "enc",  "=", TEncMode.ENC_NONE.fromEnumToInt());
      }

   /*-----------------------------------------------------------------------------
    Extend the selection string by a captive/not match requirement.
-----------------------------------------------------------------------------*/
   private static void AndCaptive (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      if (placeSearch.IsIncludeCaptive())
         return; // captive is allowed - there is no restriction here
      AppendAnd (sb, "captive",  "=", 0);
      }
   
   /*-----------------------------------------------------------------------------
    Extend the selection string with a match criteria for SSID.
    NOTE: if search specifies 'SSID match' but does not specify it properly then THROW CORRESPONDING EXCEPTION!
-----------------------------------------------------------------------------*/
   private static void AndSsidMatch (StringBuilder sb,  final WfPlaceSearch placeSearch) throws WfFindWifiException
      {
      final ArrayList<String> ssidMatch = placeSearch.GetSsidMatch ();
      if (ssidMatch == null)
         {
         return; // no SSID match specified
         }
      if (ssidMatch.size() == 0)
         {
         return; // no SSID match specified
         }
      if (sb.length() > 0)
         {
         sb.append (" AND"); // other fields present - must put an "AND" before "(" + SSID match fields + ")"
         }
      sb.append (" ( ");
      // The SSID patterns are built in a fresh builder so that the first AppendOr sees an empty
      // builder and writes no leading "OR". The parentheses around the list keep the ORs from
      // binding with the ANDs already in sb.
      StringBuilder ssidMatchSb = new StringBuilder("");
      BuildSsidMatchList (ssidMatchSb, ssidMatch);
      sb.append (ssidMatchSb);
      sb.append (" )");
      }
   

private static void AndExcludeSsids (StringBuilder sb,  final WfPlaceSearch placeSearch) throws WfFindWifiException
{
final ArrayList<String> excludeSsids = placeSearch.GetExcludeSsids ();
if (excludeSsids == null)
   {
   return; // no exclude SSIDs specified
   }
if (excludeSsids.size() == 0)
   {
   return; // no exclude SSIDs specified
   }
if (sb.length() > 0)
   {
   sb.append (" AND NOT"); // other fields present - must put an "AND NOT" before "(" + excluded SSID fields + ")"
   }
else
   {
   // When this is the first clause there is nothing to AND with, so the clause is only "NOT ( ...
   // )".
   sb.append (" NOT");
   }
sb.append (" ( ");
// This uses a fresh builder so the exclusion list starts without "OR". NOT applies to the whole
// parenthesised OR list, so a row is dropped if its SSID matches any one pattern.
StringBuilder excludeSsidsSb = new StringBuilder("");
BuildExcludeSsidsList (excludeSsidsSb, excludeSsids);
sb.append (excludeSsidsSb);
sb.append (" )");
}
   

   private static void AndFreeTextMatch (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      final ArrayList<String> freeTextMatch = placeSearch.GetFreeTextMatch ();
      if (freeTextMatch == null)
         return;
      int size = freeTextMatch.size();
      if (size == 0)
         return; // list has length zero. no restriction here.

      // Each term becomes its own AND clause, so every term must appear in at least one of the six
      // columns. With ["cafe", "park"], a row needs "cafe" somewhere and "park" somewhere.
      for (int i = 0; i < size; i++)
         AndFreeTextMatch (sb, placeSearch, freeTextMatch.get(i));
      }

   private static void AndFreeTextMatch (StringBuilder sb,  final WfPlaceSearch placeSearch, final String freeTextMatch)
      {
      if (sb.length() > 0)
         {
         sb.append (" AND"); // other fields present - must put an "AND" before "(" + free text match fields + ")"
         }
      sb.append (" ( ");
      // This uses a fresh builder for the same reason as the SSID list: the first column test gets
      // no leading "OR", and the parentheses keep the six ORs grouped as one AND term.
      StringBuilder freeTestMatchSb = new StringBuilder("");
      BuildFreeTextMatchList (freeTestMatchSb, freeTextMatch);
      sb.append (freeTestMatchSb);
      sb.append (" )");
      }

   private static void AndTimeInterval (StringBuilder sb,  final WfPlaceSearch placeSearch)
      {
      if ((placeSearch.GetFromTime () == null) && (placeSearch.GetToTime () == null))
         return; // no time restriction here
      final Long toTime   = placeSearch.GetToTime ();
      final Long fromTime = placeSearch.GetFromTime ();
      if ((fromTime == null) && (toTime != null))
         { // only to-time
         AppendAnd (sb, "gmt_create_time", "<=", toTime.longValue());
         }
      if ((fromTime != null) && (toTime == null))
         { // only from-time
         AppendAnd (sb, "gmt_create_time", ">=", fromTime.longValue());
         }
      if ((fromTime != null) && (toTime != null))
         { // both from & to time
         // Both bounds are inclusive, so a record created exactly at fromTime or toTime is
         // included.
         AppendAnd (sb, "gmt_create_time", "<=", toTime.longValue());
         AppendAnd (sb, "gmt_create_time", ">=", fromTime.longValue());
         }
      }

   /*-----------------------------------------------------------------------------
      Build the 'SSID match' WHERE clause, using the given list of 'patterns' (% means 0 or more characters; _ means exactly one char).
   -----------------------------------------------------------------------------*/
   private static void BuildSsidMatchList (StringBuilder sb,  final ArrayList<String> ssidMatch) throws WfFindWifiException
      {
      int numSsids = ssidMatch.size();
      if (numSsids == 0)
         throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "SSID match list is not null, and yet it is empty");
      for (int i=0; i<numSsids; ++i)
         {
         String pattern = ssidMatch.get(i);
         // A null or empty pattern is rejected with FWR_ILLEGAL_SERACH instead of being placed in
         // the query.
         if (pattern == null)
            throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "SSID match list contains a null pattern");
         if (pattern.length() == 0)
            throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "SSID match list contains an empty pattern");
         AppendOr (sb, "ssid", " like ", pattern );
         }
      }
   
   /*-----------------------------------------------------------------------------
   Build the 'Exclude SSIDs' WHERE clause, using the given list of 'patterns' (% means 0 or more characters; _ means exactly one char).
-----------------------------------------------------------------------------*/
private static void BuildExcludeSsidsList (StringBuilder sb, final ArrayList<String> excludeSsids) throws WfFindWifiException
   {
   int numSsids = excludeSsids.size();
   if (numSsids == 0)
      throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "Exclude SSIDs list is not null, and yet it is empty");
   for (int i=0; i<numSsids; ++i)
      {
      String pattern = excludeSsids.get(i);
      // This applies the same rejection rule as the SSID match list.
      if (pattern == null)
         throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "Exclude SSIDs list contains a null pattern");
      if (pattern.length() == 0)
         throw new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, "Exclude SSIDs list contains an empty pattern");
      AppendOr (sb, "ssid", " like ", pattern );
      }
   }
   /*-----------------------------------------------------------------------------
   Build the 'FreeTextMatch' WHERE clause
   -----------------------------------------------------------------------------*/
   private static void BuildFreeTextMatchList (StringBuilder sb,  final String freeTextMatch)
      {
      // Free text is wrapped in "%" so it matches anywhere in the column. SSID match and exclude
      // patterns, by contrast, are used exactly as given, so the caller supplies any wildcards.
      String pattern = "%" + freeTextMatch + "%";
      AppendOr (sb, "ssid",     " like ", pattern );
      AppendOr (sb, "name",     " like ", pattern );
      AppendOr (sb, "country",  " like ", pattern );
      AppendOr (sb, "state",    " like ", pattern );
      AppendOr (sb, "city",     " like ", pattern );
      AppendOr (sb, "street",   " like ", pattern );
      }

   private static final String AND = "AND";
   private static final String OR  = "OR";
   
   private static void AppendAnd (StringBuilder sb,  final String fieldName, final String op, final String stringValue)
      {
      AppendRelation (sb, AND, fieldName, op, stringValue);
      }
   
   private static void AppendOr (StringBuilder sb,  final String fieldName, final String op, final String stringValue)
   {
   AppendRelation (sb, OR, fieldName, op, stringValue);
   }
   
   private static void AppendRelation (StringBuilder sb,  final String relation, final String fieldName, final String op, final String stringValue)
      {
      // The relation word is added only when something is already in the builder, so the first
      // clause of any builder never starts with AND or OR.
      if (sb.length() > 0)
         {
         sb.append (" ").append (relation);
         }
      final String escaped = EscapeValue (stringValue);
      // The column is wrapped in lower() and the value is lower-cased by EscapeValue, so every
      // string comparison ignores case. For example, country "Joe's" becomes " lower(country) like
      // '%joe''s%'".
      sb.append (" lower(").append (fieldName).append (")").append (op).append ("'").append (escaped).append ("'");
      }

   private static void AppendAnd (StringBuilder sb,  final String fieldName, final String op, final long longValue)
      {
      if (sb.length() > 0)
         {
         sb.append (" AND");
         }
      // Numeric values are written bare, with no lower() and no quotes. An example is "
      // captive=0".
      sb.append (" ").append (fieldName).append (op).append (longValue);
      }

   private static void AppendAnd (StringBuilder sb,  final String fieldName, final String op, final int intValue)
      {
      AppendAnd (sb, fieldName, op, (long)intValue);
      }
   /*-----------------------------------------------------------------------------
      Update the columns to be returned from query to places table.
      Make sure the returned fields match those that are used when converting one    
         cursor row into a PlaceRecord.
   -----------------------------------------------------------------------------*/
   private static ArrayList<String> PlaceTableCols (final WfPlaceSearch placeSearch)
      {
      ArrayList<String> cols = new ArrayList<String> ();
      AddColumn (cols, "ssid");
      AddColumn (cols, "enc");
      AddColumn (cols, "category");
      AddColumn (cols, "captive");
      AddColumn (cols, "name");
      AddColumn (cols, "lat");
      AddColumn (cols, "lon");
      AddColumn (cols, "loctype");

      AddColumn (cols, "country");
      AddColumn (cols, "state");
      AddColumn (cols, "city");
      AddColumn (cols, "street");
      AddColumn (cols, "zipcode");
      AddColumn (cols, "gmt_create_time");
      // Distance square applicable only in case of vicinity-search
      final WfVicinity vicinity = WfPlaceSearch.GetVicinity(placeSearch);
      if (vicinity != null)
         {
         // The center is taken from the vicinity, and its latitude also sets the scale used for
         // longitude.
         String distanceCol = DistanceSquareCol (vicinity.GetCenter ());
         AddColumn (cols, distanceCol);
         }
      return cols;
      }
   
   private static void AddColumn (ArrayList<String> cols, final String colName)
      {
      cols.add (colName);
      }
   
   /*-----------------------------------------------------------------------------
    The column to be generated looks like this: 
   A*(lat-lat0)*(lat-lat0)+B*(lon-lon0)*(lon-lon0) as distance_square
   where lat0/lon0 are the center coordinates, A is the square of meters per latitude degree
   and B is the square of meters per longitude degree at the center latitude
   -----------------------------------------------------------------------------*/
   private static String DistanceSquareCol (final WfCoordinates center)
      {
      StringBuilder sb = new StringBuilder ("");
      double lat = center.GetLatitude();
      double lon = center.GetLongitude();
      double metersPerLat = WfEarthUtils.metersPerLatitude();
      double metersPerLon = WfEarthUtils.metersPerLongitude (lat);
      // append latitude component
      AppendFactoredDiffSquare ( sb, (long)(metersPerLat*metersPerLat), "lat", lat);
      sb.append ('+');
      // append longitude component
      AppendFactoredDiffSquare ( sb, (long)(metersPerLon*metersPerLon), "lon", lon);
      // The alias is the name that the WHERE filter and the distance ordering refer to. It must
      // stay the same as the string used there.
      sb.append (" as ").append ("distance_square");
      return (sb.toString());
      }


   /*-----------------------------------------------------------------------------
      Append 'factor' and '(col - pivot) ^ 2'
   -----------------------------------------------------------------------------*/
   private static void AppendFactoredDiffSquare (StringBuilder sb, long factor, final String col, double pivot)
      {
      sb.append (factor);
      sb.append ('*');
      AppendDiffSquare (sb, col, pivot);
      }
   
   /*-----------------------------------------------------------------------------
      Append (col - pivot) ^ 2
   -----------------------------------------------------------------------------*/
   private static void AppendDiffSquare (StringBuilder sb, final String col, double pivot)
      {
      AppendDiff   (sb, col, pivot);
      sb.append ('*');
      AppendDiff   (sb, col, pivot);
      }
   
   /*-----------------------------------------------------------------------------
      Append (col - pivot)
   -----------------------------------------------------------------------------*/
   private static void AppendDiff (StringBuilder sb, final String col, double pivot)
      {
      sb.append ('(').append (col);
      // A negative pivot is written as "+" and its magnitude, never as "-" followed by a negative
      // number. "lat--12.5" would start an SQL line comment at "--" and silently cut off the rest
      // of the expression. A pivot of -12.5 gives "(lat+12.5)" and 32.5 gives "(lat-32.5)".
      if (pivot < 0)
         { // append 'plus'
         sb.append ('+');
         sb.append (-pivot);
         }
      else
         { // append 'minus'
         sb.append ('-');
         sb.append (pivot);
         }
      sb.append (')');
      }

   /*-----------------------------------------------------------------------------
      Get the columns from globals table    
   -----------------------------------------------------------------------------*/
   private static ArrayList<String> GlobalTableCols ()
      {
      ArrayList<String> cols = new ArrayList<String> ();
      cols.add ("db_ver");
      cols.add ("pid");
      cols.add ("timestamp");
      return cols;
      }

   /*-----------------------------------------------------------------------------
      Close a DB, caught all exceptions
   -----------------------------------------------------------------------------*/
   private static void CloseDb (WfSqliteDbItf db)
      {
      if (db == null)
         return;
      try
         {
         // Close errors are ignored so that they never hide the result or the exception of the
         // query that ran.
         db.Close ();
         }
      catch (Exception e)
         {
         }
      }

   /*-----------------------------------------------------------------------------
    Convert cursor Boolean column to java boolean type.
   -----------------------------------------------------------------------------*/
   private static boolean Col2Boolean (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      // Any non-zero value counts as true.
      return (cursor.GetInt32 (colIx) != 0);
      }

   /*-----------------------------------------------------------------------------
    Convert cursor String column to java string type.
   -----------------------------------------------------------------------------*/
   private static String Col2String (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      return cursor.GetString (colIx);
      }
   
   private static String multipleLanguagesValue (String s) 
      {
      String result = "";
      if (s != null)
         {
         ArrayList<String> languages = WfStringUtils.Split (s, LANUAGES_SEPERATOR);
         // THAI takes the second " ~ "-separated part and every other language takes the first.
         // For "A ~ B", THAI gives "B" and ENGLISH gives "A".
         switch (mCurrentLanguage)
            {
            case THAI:
               result = GetValueForLanguage (languages, 1);
               break;
               
            case ENGLISH:
            default:
               result = GetValueForLanguage (languages, 0);
               break;
            }
         }
      return result;
      }
   
   private static String GetValueForLanguage(ArrayList<String> languages, int languageOrdinal) 
      {
      // A null list is treated like an empty one, and the result is then "".
      int size = (languages == null) ? 0 : languages.size();
      String value = "";
      if (size > 0)
         {
         String selectedLangauge = null;
         if (languageOrdinal < size)
            selectedLangauge = languages.get(languageOrdinal);
         // If a non-first language is asked for but the value has fewer parts, the first part is
         // used. For "A" with THAI, the result is "A". A part that exists but is empty still
         // yields "".
         if ((selectedLangauge == null) && (languageOrdinal != 0))
            {
            selectedLangauge = languages.get(0);
            }
         if ((selectedLangauge != null) && !selectedLangauge.equals(""))
            value = selectedLangauge;
         }
      return value;
      }

   /*-----------------------------------------------------------------------------
    Convert cursor double column to java double type.
   -----------------------------------------------------------------------------*/
   private static double Col2Double (WfSqliteCursorItf cursor, int colIx) throws Exception
      {
      return (cursor.GetFloat64 (colIx));
      }
   
   private static void Close (WfSqliteDbItf db)
      {
      if (db == null)
         return;
      try
         {
         db.Close();
         }
      catch (Exception e)
         {
         }
      }

   // validate the "consistency" of the search object: consistency of "address component requirement" is such that
   // 1. if street is specified then city must be specified.
   // 2. if city is specified then country must be specified
   //       2.1. if this country requires a state then state must be specified
   // 3. if state is specified then country must be specified which means state is tied to country
   private static void ValidateSearch (final WfPlaceSearch placeSearch) throws WfFindWifiException
      {
      if (placeSearch == null)
         return; // empty search is allowed
      
      final String country = placeSearch.GetCountry   ();
      final String state   = placeSearch.GetState     ();
      final String city    = placeSearch.GetCity      ();
      final String street  = placeSearch.GetStreet    ();
      
      // The street check comes before the city checks, so a street without a city is reported as
      // such even when the country is also missing.
      if ((street != null) && (city == null))
         ThrowValidation("A street specified without specifying a city");
      if (city != null)
         {
         if (country == null)
            ThrowValidation("A city specified without specifying a country");
         // Whether a state is required depends on the country. This is checked only when a city is
         // given, and a country and state alone pass.
         if (WfFindWifiCommon.CountryRequiresState (country))
            if (state == null)
               ThrowValidation("A city in " + country + " specified without specifying a state");
         }
      if (state != null)
         {
         if (country == null)
            ThrowValidation("A state specified without specifying a country");
         }
      }

   // Lower-case the value and escape all single-quote characters
   private static String EscapeValue (final String stringValue) 
      {
      // This lower-cases the value to match the lower() applied to the column. It doubles each
      // single quote, which is how SQL writes a quote inside a '...' literal, so "it's" becomes
      // "it''s".
      final String res = stringValue.toLowerCase ().replace ("'", "''");
      return (res);
      }

   // Convenience subroutine - just make a throw
   private static void ThrowValidation (final String comment) throws WfFindWifiException
      {
      throw (new WfFindWifiException (TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, comment));
      }
   }
