/*
 * Declares the DAO getters of the app's Room database and the version number the open helper
 * checks; Database_Impl supplies the schema and builds each DAO.
 */
package welbefen.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;

import welbefen.database.dao.BeaconDao;
import welbefen.database.dao.WeFiNetworkAffinityDao;
import welbefen.database.dao.WeFiPartitionsDataDao;
import welbefen.database.dao.WeFiSuggestedNetworkDao;
import welbefen.database.dao.behavior.BehaviorDataIdDao;
import welbefen.database.dao.behavior.BehaviorDataSentDao;
import welbefen.database.dao.behavior.BehaviorSavingSettingsDao;
import welbefen.database.dao.behavior.CellMeasurementDao;
import welbefen.database.dao.behavior.DeviceTagReportDao;
import welbefen.database.dao.behavior.EventDao;
import welbefen.database.dao.behavior.IncompleteMeasurementsDao;
import welbefen.database.dao.behavior.InetStateHistoryDao;
import welbefen.database.dao.behavior.InetStateTracerDao;
import welbefen.database.dao.behavior.NoConnMeasurementDao;
import welbefen.database.dao.behavior.WifiMeasurementDao;
import welbefen.database.dao.behavior.WimaxMeasurementDao;

/**
 * The Room database of the behaviour data, the beacons and the partitions, at schema version 15.
 * Databases from version 6 on are brought up to date by the automatic migrations. Room makes the
 * instance from Database_Impl.
 */
public abstract class Database extends RoomDatabase {

    /**
     * Passed to the open helper as the target version; raising it needs a matching automatic
     * migration in Database_Impl, since the builder in DataModule sets no destructive fallback and
     * Room fails to open a file it has no migration path for.
     */
    public static final int VERSION = 15;

    /**
     * The step from 8 to 9 drops the old inetState column of the three measurement tables; its
     * migration rebuilds them without it.
     */
    public static class MIGRATION_8_9 implements AutoMigrationSpec {
    }

    /**
     * Each getter is abstract here; the subclass creates its DAO on the first call and returns
     * that same object on every later one.
     */
    public abstract BeaconDao getBeaconDao();

    public abstract WeFiNetworkAffinityDao getNetworkAffinityDao();

    public abstract WeFiSuggestedNetworkDao getWeFiSuggestedNetworkDao();

    public abstract WeFiPartitionsDataDao getWeFiPartitionsDataDao();

    public abstract BehaviorDataIdDao getBehaviorDataIdDao();

    public abstract BehaviorDataSentDao getBehaviorDataSentDao();

    public abstract BehaviorSavingSettingsDao getBehaviorSavingSettingsDao();

    public abstract DeviceTagReportDao getDeviceTagReportDao();

    public abstract EventDao getEventDao();

    public abstract IncompleteMeasurementsDao getIncompleteMeasurementsDao();

    public abstract InetStateHistoryDao getInetStateHistoryDao();

    public abstract InetStateTracerDao getInetStateTracerDao();

    public abstract NoConnMeasurementDao getNoConnMeasurementDao();

    public abstract CellMeasurementDao getCellMeasurementDao();

    public abstract WifiMeasurementDao getWifiMeasurementDao();

    public abstract WimaxMeasurementDao getWimaxMeasurementDao();
}
