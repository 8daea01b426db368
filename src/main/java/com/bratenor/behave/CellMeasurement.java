/*
 * Extends ConnMeasurement with cellular fields and keeps them in step with the base class on every
 * copy and persistence path. Create builds an object and runs Initialize as a non-virtual session.
 * OnCellTechChanged then updates the technology, sub-technology and display info, marks a change
 * and records each sub-technology's first signal in cellSubTechDataMap. Copy, ToHessian,
 * toEntity/fromEntity and ToFile/FromFile all call the super version first and then handle the
 * cellular fields, so writers and readers must keep the same order of super and subclass data.
 */
package com.bratenor.behave;

import android.os.Build;

import androidx.annotation.NonNull;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbefen.database.converter.CellSubTechDataMapConvertor;
import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.CellMeasurementEntity;

import wefi.cl.CellData;
import wefi.cl.CellSession;
import wefi.cl.CellSubTechData;

/**
 * A cellular session: the cell technology and sub-technology, the results per sub-technology, the
 * mobile hotspot state and the screen state at connection.
 */
public class CellMeasurement extends ConnMeasurement
{
    /**
     * One instance is shared by all measurements. It turns the sub-technology map into JSON text
     * and back, and both Copy and the file format rely on that.
     */
    private static final CellSubTechDataMapConvertor subTechMapConvertor = new CellSubTechDataMapConvertor();

    public TCellTech cellTech = TCellTech.CTC_UNKNOWN;
    /**
     * Held as a raw int. Only toEntity turns it into TCellSubTech, through SubTech, which maps an
     * unknown number to CST_UNKNOWN.
     */
    public int cellSubTech = TCellSubTech.CST_UNKNOWN.FromEnumToInt();
    public int cellTechChanged = -1; // -1 unknown, 0 unchanged, 1 changed during the session
    public byte mobileHs;
    public TScreenState screenState = TScreenState.SST_SCREEN_OFF;
    /**
     * Keyed by the sub-technology number, the same key scheme
     * CellSubTechThroughput.CopyResultsToCellSubTechDataMap fills. SetCellSubTechStartSignal adds
     * at most one entry per key.
     */
    public Map<Integer, CellSubTechData> cellSubTechDataMap = new HashMap<Integer, CellSubTechData>();
    /**
     * Starts at -2 or -3 depending on the Android version, through DefaultTelephonyDisplayInfo.
     * Initialize resets it the same way.
     */
    private int telephonyDisplayInfo = DefaultTelephonyDisplayInfo();

    public static CellMeasurement Create()
    {
        CellMeasurement cm = new CellMeasurement();
        // The constructor sets only the name, so Initialize must run here. The non-virtual mode
        // also resets the inherited Internet state.
        cm.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
        return cm;
    }

    /**
     * Private: every field default comes from Initialize, so instances must be built through
     * Create.
     */
    private CellMeasurement()
    {
        mMeasurementName = "cell";
    }

    /**
     * -2 before Android R, where there is no telephony display info, -3 from R on until one is
     * known.
     */
    private static int DefaultTelephonyDisplayInfo()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? -2 : -3;
    }

    @Override
    public void Initialize(TVirtualSession virtualSession)
    {
        super.Initialize(virtualSession);
        cellTech = TCellTech.CTC_UNKNOWN;
        cellSubTech = TCellSubTech.CST_UNKNOWN.FromEnumToInt();
        cellTechChanged = -1;
        mobileHs = 0;
        screenState = TScreenState.SST_SCREEN_OFF;
        // A fresh map replaces the old one instead of clearing it, so a map already handed to an
        // entity by toEntity is left untouched.
        cellSubTechDataMap = new HashMap<Integer, CellSubTechData>();
        telephonyDisplayInfo = DefaultTelephonyDisplayInfo();
    }

    public void Copy(final CellMeasurement other)
    {
        super.Copy(other);
        cellTech = other.cellTech;
        cellSubTech = other.cellSubTech;
        cellTechChanged = other.cellTechChanged;
        mobileHs = other.mobileHs;
        screenState = other.screenState;
        // Serialising to JSON and parsing back rebuilds the map with new CellSubTechData objects,
        // so later edits to one measurement's entries do not reach the other.
        cellSubTechDataMap = subTechMapConvertor.jsonStringToMap(subTechMapConvertor.mapToJsonString(other.cellSubTechDataMap));
        telephonyDisplayInfo = other.telephonyDisplayInfo;
    }

    public int getTelephonyDisplayInfo()
    {
        return telephonyDisplayInfo;
    }

    public void setTelephonyDisplayInfo(int telephonyDisplayInfo)
    {
        this.telephonyDisplayInfo = telephonyDisplayInfo;
    }

    /**
     * The signal when a sub-technology is first met in the session.
     */
    public void SetCellSubTechStartSignal(int subTech, int telephonyDisplayInfo, byte rssi)
    {
        // Only the first signal per sub-technology is kept. After (13, -95), a later call with
        // (13, -80) returns here and the entry still holds -95.
        if (cellSubTechDataMap.containsKey(subTech))
            return;
        CellSubTechData data = new CellSubTechData();
        data.setCellSubTech(subTech);
        data.setSignal(rssi);
        cellSubTechDataMap.put(subTech, data);
    }

    public void OnCellTechChanged(TCellTech tech, int subTech, int telephonyDisplayInfo, int rssi)
    {
        // Any difference in technology, sub-technology or display info sets the flag to 1, and
        // nothing here sets it back. The first report after Initialize also counts as a change
        // unless it matches the unknown defaults and the -2/-3 display value.
        if (tech != cellTech || subTech != cellSubTech || telephonyDisplayInfo != this.telephonyDisplayInfo)
            cellTechChanged = 1;
        cellTech = tech;
        cellSubTech = subTech;
        this.telephonyDisplayInfo = telephonyDisplayInfo;
        // The signal is narrowed to a byte. Values inside -128..127 pass unchanged (-95 stays
        // -95), while larger magnitudes wrap.
        SetCellSubTechStartSignal(subTech, telephonyDisplayInfo, (byte) rssi);
    }

    @Override
    public CellSession ToHessian()
    {
        CellSession session = new CellSession();
        // Fills the common session fields first. CNT_CELL is passed so ConnMeasurement does not
        // cast the object to WifiSession.
        super.ToHessian(session, TConnType.CNT_CELL);
        session.setCellTech(cellTech.FromEnumToInt());
        session.setCellSubTech(cellSubTech);
        session.setTelephonyDisplayInfo(telephonyDisplayInfo);
        session.setCellTechChanged(cellTechChanged);
        session.setMobileHs(mobileHs);
        // The array follows HashMap iteration order, so the entries are not sorted by
        // sub-technology.
        session.setCellSubTechDataList(cellSubTechDataMap.values().toArray(new CellSubTechData[0]));
        // Read once into a local so the null check and all the copies below use the same object.
        // With no cell data, the LTE, GSM and CDMA fields keep the CellSession defaults.
        CellData cell = cellData;
        if (cell != null)
        {
            session.setLteTac(cell.getLteTac());
            session.setLteCi(cell.getLteCi());
            session.setLteMcc(cell.getLteMcc());
            session.setLteMnc(cell.getLteMnc());
            session.setLtePci(cell.getLtePci());
            session.setLteRsrp(cell.getLteRsrp());
            session.setLteRsrq(cell.getLteRsrq());
            session.setLteRssnr(cell.getLteRssnr());
            session.setLteEarfcn(cell.getLteEarfcn());
            session.setGsmMcc(cell.getGsmMcc());
            session.setGsmMnc(cell.getGsmMnc());
            session.setGsmLac(cell.getGsmLac());
            session.setGsmCid(cell.getGsmCid());
            session.setGsmArfcn(cell.getGsmArfcn());
            session.setGsmBsic(cell.getGsmBsic());
            session.setGsmMccString(cell.getGsmMccString());
            session.setGsmMncString(cell.getGsmMncString());
            session.setCdmaNetworkId(cell.getCdmaNetworkId());
            session.setCdmaSystemId(cell.getCdmaSystemId());
            session.setCdmaBasestationId(cell.getCdmaBasestationId());
            session.setCdmaLat(cell.getCdmaLat());
            session.setCdmaLong(cell.getCdmaLong());
        }
        return session;
    }

    @Override
    public void toEntity(BehaviorBaseEntity target)
    {
        super.toEntity(target);
        // The target must be a CellMeasurementEntity; any other entity type fails with
        // ClassCastException.
        CellMeasurementEntity entity = (CellMeasurementEntity) target;
        entity.setCellTech(cellTech);
        entity.setCellSubTech(SubTech(cellSubTech));
        // The map itself is handed over, not copied. That is why Initialize replaces the map
        // instead of clearing it.
        entity.setCellSubTechDataMap(cellSubTechDataMap);
        entity.setCellTechChanged(cellTechChanged);
        entity.setMobileHs(mobileHs);
        entity.setTelephonyDisplayInfo(telephonyDisplayInfo);
    }

    @Override
    public void fromEntity(BehaviorBaseEntity source)
    {
        super.fromEntity(source);
        CellMeasurementEntity entity = (CellMeasurementEntity) source;
        cellTech = entity.getCellTech();
        // The entity holds the enum, so the int field gets its number back. A raw number that
        // toEntity stored as CST_UNKNOWN comes back as CST_UNKNOWN's number.
        cellSubTech = entity.getCellSubTech().FromEnumToInt();
        // Copied into a new HashMap so entries added here later do not change the entity's map.
        cellSubTechDataMap = new HashMap<Integer, CellSubTechData>(entity.getCellSubTechDataMap());
        cellTechChanged = entity.getCellTechChanged();
        mobileHs = entity.getMobileHs();
        telephonyDisplayInfo = entity.getTelephonyDisplayInfo();
    }

    @Override
    public CellMeasurement newFromEntity(BehaviorBaseEntity source)
    {
        // Starts from Create, so every field the entity does not carry, such as screenState, keeps
        // its Initialize default.
        CellMeasurement res = Create();
        res.fromEntity(source);
        return res;
    }

    /**
     * Fallback conversion: a number TCellSubTech cannot map becomes CST_UNKNOWN instead of raising
     * an exception.
     */
    private static TCellSubTech SubTech(int subTech)
    {
        try
        {
            return TCellSubTech.FromIntToEnum(subTech);
        }
        catch (WfException e)
        {
            return TCellSubTech.CST_UNKNOWN;
        }
    }

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        // Written right after the ConnMeasurement fields. FromFile reads the same six values in
        // the same order, ending with the map as JSON text.
        super.ToFile(out);
        out.WriteInt32(cellTech.FromEnumToInt());
        out.WriteInt32(cellSubTech);
        out.WriteInt32(cellTechChanged);
        out.WriteInt8(mobileHs);
        out.WriteInt32(telephonyDisplayInfo);
        out.WriteUTF8(subTechMapConvertor.mapToJsonString(cellSubTechDataMap));
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        super.FromFile(in, localMinusServer);
        // The technology is read as a raw int and converted only after every field is read. A bad
        // value therefore throws IOException only once the record has been fully consumed from the
        // stream.
        int tech = in.ReadInt32();
        cellSubTech = in.ReadInt32();
        cellTechChanged = in.ReadInt32();
        mobileHs = in.ReadInt8();
        telephonyDisplayInfo = in.ReadInt32();
        // Wrapped in a new HashMap so the field is a mutable HashMap whatever map type the
        // convertor returns.
        cellSubTechDataMap = new HashMap<Integer, CellSubTechData>(subTechMapConvertor.jsonStringToMap(in.ReadUTF8()));
        try
        {
            cellTech = TCellTech.FromIntToEnum(tech);
        }
        catch (WfException exc)
        {
            throw new IOException("Bad value in measurement file: " + exc.toString());
        }
    }

    @Override
    public int GetStorageItemType()
    {
        // Same storage type as getStorageItemType, given as its int value.
        return TStorageItemType.SIT_CELL_MEASUREMENT.getValue();
    }

    @Override
    @NonNull
    public TStorageItemType getStorageItemType()
    {
        return TStorageItemType.SIT_CELL_MEASUREMENT;
    }
}
