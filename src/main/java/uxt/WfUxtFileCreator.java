/*
 * Serializes one UXT report into memory, appends a CRC32 of it, and saves it under its final name
 * by way of a temporary file. Dump is the only entry point: it creates the output stream and the
 * shared record buffer, then calls the Write methods in the fixed order of the file layout, each
 * appending to the same stream. Variable-size objects serialize themselves into the one record
 * buffer, and WriteRecord copies each out with its size before the next overwrites it. Writing the
 * domains appends new names to the domain and tag string lists, which the later string sections
 * then write.
 */
package uxt;

import com.bratenor.behave.TReportedNetworksType;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.uxt.TUxtOs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.CRC32;

import uxt.str.WfUxtStringHash;
import uxt.str.WfUxtStringHasher;

/**
 * Writes one UXT file. Layout, big-endian; a string is a 2-byte length and its UTF-8 bytes, and
 * every record is preceded by its 4-byte size:
 * <ol>
 * <li>file version; header: for upload, start and end time, UEID, vendor, model, OS version, OS,
 * home carrier, CNC, reported networks type, permissions bits, app sessions, precise locations and
 * their minimum accuracy, SIM operator</li>
 * <li>domains: hash, installation tag hashes, hosted apps (name, version, engine version)</li>
 * <li>the new SSID, domain and tag strings: hash and string</li>
 * <li>installed applications, then installed system applications</li>
 * <li>pixels: the pixel record, then its custom counters, networks (each with its apps and app
 * sessions), events and precise locations</li>
 * <li>the CRC32 of all the above, as 8 bytes</li>
 * </ol>
 */
public class WfUxtFileCreator
{
	/**
	 * Log tag for the debug line that Dump writes.
	 */
	private static final String module = "UXT";
	/**
	 * The first int of every file, written by WriteHeader.
	 */
	private static final int FILE_VERSION = 1;
	/**
	 * Size of the scratch buffer that every record is serialized into. A record that does not fit
	 * makes its Serialize method throw, as WfUxtNetwork.Serialize does, and then the dump fails.
	 */
	private static final int RECORD_BUFFER_SIZE = 4096;
	/**
	 * Prepended to the file name to form the temporary name in the same directory.
	 */
	private static final String TEMP_PREFIX = "~";

	private final boolean mForUpload;
	private final ArrayList<WfPackageItf> mPackages;
	private final long mStartTimestamp;
	private final long mEndTimestamp;
	private final String mUeid;
	private final String mVendor;
	private final String mModel;
	private final String mOsVersion;
	private final TUxtOs mOs;
	private final String mHomeCarrier;
	private final int mCnc;
	private final TReportedNetworksType mNetworksType;
	/**
	 * Pixels are keyed by themselves, and only the keys are read, in the map's iteration order.
	 * The map must not be null, because WritePixels calls size on it.
	 */
	private final Map<WfUxtPixel, WfUxtPixel> mPixels;
	/**
	 * These are the caller's lists, held by reference, and WriteDomains appends to the domain and
	 * tag lists.
	 */
	private final ArrayList<WfUxtStringHash> mSsidStrings;
	private final ArrayList<WfUxtStringHash> mDomainNames;
	private final ArrayList<WfUxtStringHash> mTagNames;
	private final WfInstalledApps mInstalledApps;
	private final WfInstalledApps mSysInstalledApps;
	private final long mPermsBitFlag;
	private final boolean mAppsSessionsSettings;
	private final boolean mCollectPreciseLocations;
	private final int mPreciseLocationMinAccuracy;
	private final String mSimOperatorId;

	/**
	 * Both are set at the start of each Dump, and the Write methods rely on Dump having set them.
	 */
	private DataOutputStream mOut;
	private byte[] mRecord;

	/**
	 * Forwards every argument unchanged to the private constructor.
	 */
	public static WfUxtFileCreator Create(boolean forUpload, ArrayList<WfPackageItf> packages, long startTimestamp,
			long endTimestamp, String ueid, String vendor, String model, String osVersion, TUxtOs os,
			String homeCarrier, int cnc, TReportedNetworksType networksType, Map<WfUxtPixel, WfUxtPixel> pixels,
			ArrayList<WfUxtStringHash> ssidStrings, ArrayList<WfUxtStringHash> domainNames,
			ArrayList<WfUxtStringHash> tagNames, WfInstalledApps installedApps, WfInstalledApps sysInstalledApps,
			long permsBitFlag, boolean appsSessionsSettings, boolean collectPreciseLocations,
			int preciseLocationMinAccuracy, String simOperatorId)
	{
		return new WfUxtFileCreator(forUpload, packages, startTimestamp, endTimestamp, ueid, vendor, model, osVersion,
				os, homeCarrier, cnc, networksType, pixels, ssidStrings, domainNames, tagNames, installedApps,
				sysInstalledApps, permsBitFlag, appsSessionsSettings, collectPreciseLocations,
				preciseLocationMinAccuracy, simOperatorId);
	}

	/**
	 * Writes the file under a temporary name first and then renames it, so that the uploader never
	 * sees a partial file.
	 */
	public void Dump(final String fullPath) throws IOException
	{
		// The whole body goes to memory first, so its CRC can be computed before anything touches
		// the disk.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mOut = new DataOutputStream(bytes);
		mRecord = new byte[RECORD_BUFFER_SIZE];

		// The order of these calls is the file layout a reader follows, so changing it changes the
		// format.
		WriteHeader();
		WriteDomains();
		WriteStrings(mSsidStrings);
		WriteStrings(mDomainNames);
		WriteStrings(mTagNames);
		WriteInstalledApps(mInstalledApps);
		WriteInstalledApps(mSysInstalledApps);
		WritePixels();
		// Flushing pushes any buffered bytes into the byte array before it is copied.
		mOut.flush();

		byte[] data = bytes.toByteArray();
		// The checksum covers every byte before it but not itself.
		CRC32 crc = new CRC32();
		crc.update(data);

		// Strips the file name to keep the directory with its trailing separator. If
		// FileNameFromPath gives "a.bin" for "/d/a.bin", dir is "/d/" and the temporary path is
		// "/d/~a.bin".
		String dir = fullPath.substring(0, fullPath.length() - WeFiFileUtils.FileNameFromPath(fullPath).length());
		String tempPath = dir + TEMP_PREFIX + WeFiFileUtils.FileNameFromPath(fullPath);
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		fileMgr.Open();
		try
		{
			// Creates the parent directory of the final path, which is also the directory of the
			// temporary file.
			fileMgr.MkParentDir(fullPath);
			WfBinFileWriter file = WfBinFileWriter.Create(fileMgr);
			file.Replace(tempPath);
			try
			{
				// The CRC follows the data as 8 bytes, so the file is data.length + 8 bytes long,
				// as the log line reports.
				file.Write(data, 0, data.length);
				file.WriteInt64(crc.getValue());
			}
			finally
			{
				// Closed before the rename so that the renamed file holds everything written.
				file.Close();
			}
			// Reached only when every write succeeded.
			fileMgr.RenameFile(tempPath, fullPath);
		}
		catch (IOException e)
		{
			// On any I/O failure this removes the temporary file and rethrows the same exception.
			// The file manager is still closed in the finally block.
			fileMgr.DeleteFile(tempPath);
			throw e;
		}
		finally
		{
			fileMgr.Close();
		}
		WfLog.Debug(module, "UXT file written: " + fullPath + ", " + (data.length + 8) + " bytes, " + mPixels.size() + " pixels");
	}

	private void WriteHeader() throws IOException
	{
		// Fields are written in this order. The OS goes out as its enum ordinal in one byte, so
		// reordering the TUxtOs constants changes what a reader decodes.
		mOut.writeInt(FILE_VERSION);
		mOut.writeBoolean(mForUpload);
		mOut.writeLong(mStartTimestamp);
		mOut.writeLong(mEndTimestamp);
		WriteString(mUeid);
		WriteString(mVendor);
		WriteString(mModel);
		WriteString(mOsVersion);
		mOut.writeByte(mOs.ordinal());
		WriteString(mHomeCarrier);
		mOut.writeInt(mCnc);
		// The networks type uses its own int mapping, which writeByte cuts to one byte.
		mOut.writeByte(mNetworksType.FromEnumToInt());
		mOut.writeLong(mPermsBitFlag);
		mOut.writeBoolean(mAppsSessionsSettings);
		mOut.writeBoolean(mCollectPreciseLocations);
		mOut.writeInt(mPreciseLocationMinAccuracy);
		WriteString(mSimOperatorId);
	}

	/**
	 * The hosting applications, by their domain. Hashing the domain and tag names adds those new
	 * to this file to its string lists, so this runs before the lists are written.
	 */
	private void WriteDomains() throws IOException
	{
		// Packages are grouped by domain: the map finds a domain by name, and the list keeps
		// first-seen order for writing. A null domain groups under the empty name, and a null
		// package list gives zero domains. For packages A and B on "d" and C without a domain, two
		// domains are written: "d" with A and B, then "" with C.
		Map<String, WfUxtDomain> byName = BaseUtilExt.createMap();
		ArrayList<WfUxtDomain> domains = new ArrayList<WfUxtDomain>();
		int numPackages = (mPackages == null) ? 0 : mPackages.size();
		for (int i = 0; i < numPackages; i++)
		{
			WfPackageItf pkg = mPackages.get(i);
			String name = (pkg.Domain() == null) ? "" : pkg.Domain();
			WfUxtDomain domain = byName.get(name);
			if (domain == null)
			{
				domain = WfUxtDomain.Create(name);
				byName.put(name, domain);
				domains.add(domain);
			}
			// Only non-null tags are added.
			if (pkg.InstallationTag() != null)
				domain.AddInstallationTag(pkg.InstallationTag());
			domain.AddHostedApp(pkg);
		}

		WfUxtStringHasher hasher = WfUxtStringHasher.GetInstance();
		mOut.writeInt(domains.size());
		for (WfUxtDomain domain : domains)
		{
			// Each name is written as its hash rather than its text.
			mOut.writeInt(hasher.HashDomainName(domain.GetName(), mDomainNames));
			ArrayList<String> tags = domain.GetInstallationTags();
			mOut.writeInt(tags.size());
			for (String tag : tags)
				mOut.writeInt(hasher.HashTagName(tag, mTagNames));
			ArrayList<WfUxtHostedApp> apps = domain.GetHostedApps();
			mOut.writeInt(apps.size());
			for (WfUxtHostedApp app : apps)
			{
				WriteString(app.GetName());
				mOut.writeLong(app.GetHostedVersion());
				mOut.writeLong(app.GetWefiVersion());
			}
		}
	}

	/**
	 * Each entry is written as its hash and then its string, and a null list writes a count of 0.
	 */
	private void WriteStrings(final ArrayList<WfUxtStringHash> strings) throws IOException
	{
		int num = (strings == null) ? 0 : strings.size();
		mOut.writeInt(num);
		for (int i = 0; i < num; i++)
		{
			WfUxtStringHash s = strings.get(i);
			mOut.writeInt(s.GetHash());
			WriteString(s.GetString());
		}
	}

	/** A missing list is written as empty */
	private void WriteInstalledApps(final WfInstalledApps apps) throws IOException
	{
		// The count comes from Size() while the names come from GetInstalledAppList(), so the two
		// must agree.
		int num = (apps == null) ? 0 : apps.Size();
		mOut.writeInt(num);
		for (int i = 0; i < num; i++)
			WriteString(apps.GetInstalledAppList().get(i));
	}

	private void WritePixels() throws IOException
	{
		// Only the pixel count is written here. After each pixel record, its counters, networks,
		// events and locations follow back to back, and this method writes no count for them.
		mOut.writeInt(mPixels.size());
		for (WfHashMapIterator<WfUxtPixel, WfUxtPixel> it = new WfHashMapIterator<WfUxtPixel, WfUxtPixel>(mPixels); it.hasNext(); )
		{
			WfUxtPixel pixel = it.next().getKey();
			// Each Serialize fills mRecord from offset 0 and returns its length, so WriteRecord
			// must copy it before the next call overwrites it.
			WriteRecord(pixel.SerializeNonDynamicData(mRecord, 0, mRecord.length));

			for (WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> c =
					new WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter>(pixel.GetCustomCounters()); c.hasNext(); )
				WriteRecord(c.next().getKey().Serialize(mRecord, 0, mRecord.length));

			for (WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> n =
					new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(pixel.GetNetworks()); n.hasNext(); )
				WriteNetwork(n.next().getKey());

			for (WfUxtEvent event : pixel.GetEvents())
				WriteRecord(event.Serialize(mRecord, 0, mRecord.length));

			ArrayList<WfUxtPreciseLocation> locations = pixel.GetPreciseLocations();
			for (int i = 0; i < locations.size(); i++)
				WriteRecord(locations.get(i).Serialize(mRecord, 0, mRecord.length));
		}
	}

	/**
	 * Writes the network record, then the count and records of its apps, then the count and
	 * records of its app sessions. Both lists come already shaped for the report by WfUxtNetwork.
	 */
	private void WriteNetwork(final WfUxtNetwork network) throws IOException
	{
		WriteRecord(network.Serialize(mRecord, 0, mRecord.length));
		ArrayList<WfUxtApp> apps = network.GetAppsForReport();
		mOut.writeInt(apps.size());
		for (WfUxtApp app : apps)
			WriteRecord(app.Serialize(mRecord, 0, mRecord.length));
		ArrayList<WfGeoAppRecord> records = network.GetAppRecordsForReport();
		mOut.writeInt(records.size());
		for (int i = 0; i < records.size(); i++)
			WriteRecord(records.get(i).Serialize(mRecord, 0, mRecord.length));
	}

	/** Writes the record just serialized at the start of the record buffer */
	private void WriteRecord(int size) throws IOException
	{
		mOut.writeInt(size);
		mOut.write(mRecord, 0, size);
	}

	/**
	 * A null string is written as empty. Bytes beyond 65535 are dropped so the length fits the
	 * unsigned 2-byte field; a 70000-byte string is written as its first 65535 bytes.
	 */
	private void WriteString(final String s) throws IOException
	{
		byte[] b = ((s == null) ? "" : s).getBytes(StandardCharsets.UTF_8);
		int len = Math.min(b.length, 0xffff);
		mOut.writeShort(len);
		mOut.write(b, 0, len);
	}

	/**
	 * Stores references only; nothing is copied or checked here.
	 */
	private WfUxtFileCreator(boolean forUpload, ArrayList<WfPackageItf> packages, long startTimestamp,
			long endTimestamp, String ueid, String vendor, String model, String osVersion, TUxtOs os,
			String homeCarrier, int cnc, TReportedNetworksType networksType, Map<WfUxtPixel, WfUxtPixel> pixels,
			ArrayList<WfUxtStringHash> ssidStrings, ArrayList<WfUxtStringHash> domainNames,
			ArrayList<WfUxtStringHash> tagNames, WfInstalledApps installedApps, WfInstalledApps sysInstalledApps,
			long permsBitFlag, boolean appsSessionsSettings, boolean collectPreciseLocations,
			int preciseLocationMinAccuracy, String simOperatorId)
	{
		mForUpload = forUpload;
		mPackages = packages;
		mStartTimestamp = startTimestamp;
		mEndTimestamp = endTimestamp;
		mUeid = ueid;
		mVendor = vendor;
		mModel = model;
		mOsVersion = osVersion;
		mOs = os;
		mHomeCarrier = homeCarrier;
		mCnc = cnc;
		mNetworksType = networksType;
		mPixels = pixels;
		mSsidStrings = ssidStrings;
		mDomainNames = domainNames;
		mTagNames = tagNames;
		mInstalledApps = installedApps;
		mSysInstalledApps = sysInstalledApps;
		mPermsBitFlag = permsBitFlag;
		mAppsSessionsSettings = appsSessionsSettings;
		mCollectPreciseLocations = collectPreciseLocations;
		mPreciseLocationMinAccuracy = preciseLocationMinAccuracy;
		mSimOperatorId = simOperatorId;
	}
}
