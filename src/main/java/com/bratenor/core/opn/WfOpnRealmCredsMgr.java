package com.bratenor.core.opn;

import com.bratenor.core.CoreFactory;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.file.WriteFileItf;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.Map;

public class WfOpnRealmCredsMgr
{
	// Definitions
	private static final String module="OPN";
	private static final String FILE_NAME="realms.bin";

	// Members
	private Map<String,WfOpnRealmCreds> mAllCreds;
	private boolean mWriting;
	private WfOpnRealmConfigItf mOpnRealmConfig;
	
	/**
	 * Construct
	 * @return
	 */
	public static WfOpnRealmCredsMgr  Create()
	{
		WfOpnRealmCredsMgr thiz = new WfOpnRealmCredsMgr();
		thiz.Construct();
		return thiz;
	}

	/**
	 * C'tor
	 */
	private WfOpnRealmCredsMgr()
	{
		mOpnRealmConfig = WfOpnRealmConfig.GetInstance();
	}

	/**
	 * Construct
	 */
	private void Construct()
	{
		mAllCreds = BaseUtilExt.createMap();
		// The map must exist before Load, which fills it.
		Load();
	}

	/**
	 * Set Credentials
	 * @param realmId
	 * @param username
	 * @param password
	 */
	public void  SetCredentials(final String realmId, final String username, final String password)
	{
		//Determine if credentials for that realm are already set
		boolean realmPresent = (GetCreds(realmId)==null)?false:true;
		
		//Create or remove setting
		if (NullOrEmpty(username) || NullOrEmpty(password))
		{
			//Remove realm
			mAllCreds.remove(realmId);				
			WfLog.Debug(module, new StringBuilder("Removed creds for realm ").append(realmId));
		}
		else
		{
			//Create (replace realm if present)
			//Create realm creds class
			WfOpnRealmCreds opnRc=WfOpnRealmCreds.Create(username, password, realmId, true);
			//Put realm creds to list
			mAllCreds.put(realmId, opnRc);
			WfLog.Debug(module, new StringBuilder("creds for realm ").append(realmId).append(realmPresent ? " changed" : " created"));
		}
		
		// Commit once
		Sync();

		// Now configure KNOWN realms
		// Clear 'wrong credentials' flag
		try
		{
			// Runs after every set or removal, whether or not Sync succeeded.
			mOpnRealmConfig.SetWrongCredentials(realmId, false);
		} catch (WfException e)
		{
			WfLog.Err(module, "SetCredentials: cfg.SetWrongCredentials("+realmId+",false) failed");
		}
	}
	
	/**
	 * 
	 * Get Credentials
	 * @param realmId
	 * @return
	 */
	public WfOpnRealmCredsItf GetCreds(final String realmId)
	{
		//Retrieve from hash
		WfOpnRealmCredsItf realmCreds =  mAllCreds.get(realmId);
		//If not found return null otherwise return cloned object
		if (realmCreds==null)
			return null;
		else
			return realmCreds.Clone();
	}
	
	/**
	 * Set Wrong Credentials
	 * @param realmId
	 * @param wrong
	 */
	public void SetWrongCreds(final String realmId, boolean wrong)
	{
		//Set wrong credentials flag for realm
		WfOpnRealmCreds realmCreds  = mAllCreds.get(realmId);
		// An unknown realm is changed neither in memory nor in the config.
		if (realmCreds==null)
			return;
		realmCreds.SetWrongCredentials(wrong);
		
		// Now configure KNOWN realms
		// set 'wrong credentials' flag or clear  it
		try
		{
			mOpnRealmConfig.SetWrongCredentials(realmId, wrong);
		} catch (WfException e)
		{
			WfLog.Err(module, "SetWrongCreds: cfg.SetWrongCredentials("+realmId+","+wrong+") failed");
		}
	}

	/**
	 * Return true is string is null or empty
	 * @param str
	 * @return
	 */
	private static boolean NullOrEmpty(final String str)
	{
		 return str==null || str.length()==0;
	}
	/**
	 * Sync
	 */
	private void Sync()
	{ 
		// We will write out whole set of realms to a single file
		// If this is alreday running, a warning is logged
		if (!LockWriting())
			return;
		
		WfTextFileWriter writer=null;
		FileMgrItf fs = FileGlobals.GetFactory().CreateFileMgr();
		try
		{
			fs.Open();
			// The backup and indicator are made only when a file already exists, so a first write
			// has nothing to roll back to.
			if (fs.FileExists(FileName()))
			{
				// Create backup
				fs.CopyFile(FileName(), BackupFileName());
				
				// Set 'we are in the middle of writing' indicator
				WriteFileItf indFile = fs.AllocateWriteFile();
				// The indicator is written after the backup copy is complete, so its presence
				// means the backup is whole.
				indFile.Replace(ProgressIndicator());
				indFile.Close();
			}
			writer=WfTextFileWriter.CreateEncrypted(fs);
			// Write out whole set of info
			writer.Replace(FileName());
			DumpToFile(writer);
			writer.Close();
			writer=null;
			// Write went OK, so we can now delete the indicator
			fs.DeleteFile(ProgressIndicator());
		} catch (Throwable e)
		{
			// Failures are only logged; the in-memory map keeps its state even if the file was not
			// written.
			WfLog.Err(module, "Failed to sync realm creds: " + e.toString());
		}
		finally
		{
			// Close files and unlock writing
			CloseAndUnlockWriting(fs, writer);
		}
	}

	/**
	 * Load
	 */
	private void Load()
	{
		// Load all realms from a single file
		FileMgrItf fs = FileGlobals.GetFactory().CreateFileMgr();
		WfTextFileReader reader=null;
		try
		{
			fs.Open();
			// If writing was in progress, clean up and restore
			if (fs.FileExists(ProgressIndicator()))
			{
				fs.DeleteFile(ProgressIndicator());
				// This deletes the main file first; without a backup, no file is left and the set
				// loads empty.
				RestoreFromBackup(fs);
			}
			if (fs.FileExists(FileName()))
			{
				reader=WfTextFileReader.CreateEncrypted(fs);
				reader.Open(FileName());
				ReadFromFile(reader);
			}
		} catch (Throwable e)
		{
			WfLog.Err(module, "Failed to load realm creds: " + e.toString());
			// Any load failure drops everything read so far, so a partly read file never leaves
			// partial data.
			mAllCreds.clear();
		} 
		finally
		{
			Close(fs, reader);
		}
	}

	/**
	 * Dump to File
	 * @param writer
	 * @throws IOException
	 */
	private void DumpToFile(WfTextFileWriter writer) throws IOException
	{
		// Must record number of realms first
		String str = mAllCreds.size()+"";
		// For example, two realms give the line "2" followed by six lines: id, username and
		// password for each realm.
		writer.WriteLine(str);
		// And then record one realm at a time
		WfHashMapIterator<String, WfOpnRealmCreds> iter = CreateIterator();
		while (iter.hasNext())
		{
			Map.Entry<String,WfOpnRealmCreds> entry = iter.next();
			String realmId = entry.getKey();
			WfOpnRealmCreds creds = entry.getValue();
			writer.WriteLine(realmId);
			writer.WriteLine(creds.Username());
			writer.WriteLine(creds.Password());
		}
	}

	/**
	 * Read from File
	 * @param reader
	 * @throws IOException
	 */
	private void ReadFromFile(WfTextFileReader reader) throws IOException
	{
		// Records have to be in the same order as they were dumped.
		String line = reader.ReadLine();
		if (line==null)
			throw new IOException("Realm file does not contain header");
		// May be null when the config read fails; then no realm is marked as having wrong
		// credentials.
		Map<String,WfUnknownItf> wrongRealmsList = mOpnRealmConfig.GetWrongCredentialsRealmsList();
		// A non-numeric header throws, and the failure is caught in Load; a zero or negative count
		// reads no realms.
		int nr = Integer.parseInt(line);
		while (nr-- > 0)
		{
			String realmId = reader.ReadLine();
			String username = reader.ReadLine();				
			String password = reader.ReadLine();
			// Lines are read in order, so a null password also covers a file cut short at the id
			// or username.
			if (password==null)
				throw new IOException("Realm file is corrupted");

			WfOpnRealmCreds creds = WfOpnRealmCreds.Create(username, password, realmId, true);
			if (wrongRealmsList!=null)
				if (wrongRealmsList.containsKey(realmId))
					creds.SetWrongCredentials(true);
			
			mAllCreds.put(realmId,creds );
		}		
	}

	/**
	 * Restore File from Backup
	 * @param fs
	 * @throws IOException
	 */
	private void RestoreFromBackup(FileMgrItf fs) throws IOException
	{
		fs.DeleteFile(FileName());
		if (fs.FileExists(BackupFileName()))
			fs.CopyFile(BackupFileName(), FileName());
	}
	
	/**
	 * Create Iterator
	 * @return
	 */
	private WfHashMapIterator<String, WfOpnRealmCreds> CreateIterator()
	{
		return  new WfHashMapIterator<String, WfOpnRealmCreds>(mAllCreds);
	}

	/**
	 * FIle Name
	 * @return
	 */
	private static String FileName()
	{
		return CoreFactory.GetWeFiRootDir()+FILE_NAME;
	}
	/**
	 * Back up file Name
	 * @return
	 */
	private static String BackupFileName()
	{
		return FileName()+".bak";
	}
	/**
	 * File progress indicator name (presence of this file indicates that data write was in progress)
	 * @return
	 */
	private static String ProgressIndicator()
	{
		return FileName()+".ind";
	}
	/**
	 * Lock writing
	 * @return
	 */
	private synchronized boolean LockWriting()
	{
		if (mWriting)
		{
			WfLog.Warn(module, "Got sync request while synching. Some data may not be synched.");
			return false;
		}
		mWriting = true;
		return true;
	}
	/**
	 * Close and Unlock
	 * @param fs
	 * @param writer
	 */
	private void CloseAndUnlockWriting(FileMgrItf fs, WfTextFileWriter writer)
	{
		if (writer!=null)
			try
			{
				// Close failures are ignored so that the file manager is still closed and the lock
				// is released.
				writer.Close();
			}
			catch (IOException e)
			{}
		Close(fs);
		synchronized(this)
		{		
			mWriting = false;
		}
	}
	/**
	 * Close file system and reader instances
	 * @param fs
	 * @param reader
	 */
	private static void Close(FileMgrItf fs, WfTextFileReader reader)
	{
		if (reader!=null)
			try
			{
				reader.Close();
			}
			catch (IOException e)
			{}
		Close(fs);
	}
	/**
	 * Close
	 * @param fs
	 */
	private static void Close(FileMgrItf fs)
	{
		if (fs!=null)
			fs.Close();
	}
	
}
