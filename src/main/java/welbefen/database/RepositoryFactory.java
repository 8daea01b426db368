/*
 * Maps a storage item type to the repository that handles it, returning the INSTANCE field of the
 * matching repository class. Each listed type maps to its own repository class, so callers can
 * work with any of them through the common base type.
 */
package welbefen.database;

import com.bratenor.behave.TStorageItemType;

import welbefen.repository.base.BehaviorBaseRepository;
import welbefen.repository.behavior.CellMeasurementRepositoryImpl;
import welbefen.repository.behavior.DeviceTagReportRepositoryImpl;
import welbefen.repository.behavior.EventRepositoryImpl;
import welbefen.repository.behavior.IncompleteMeasurementsRepositoryImpl;
import welbefen.repository.behavior.NoConnMeasurementRepositoryImpl;
import welbefen.repository.behavior.WifiMeasurementRepositoryImpl;
import welbefen.repository.behavior.WimaxMeasurementRepositoryImpl;

public class RepositoryFactory {


  /**
   * Switching on a null itemType throws a NullPointerException before any case is checked.
   */
  public static BehaviorBaseRepository getRepository(TStorageItemType itemType){
    switch (itemType){
      case SIT_DEVICE_TAG:
        return DeviceTagReportRepositoryImpl.INSTANCE;
      case SIT_NO_CONN_MEASUREMENT:
        return NoConnMeasurementRepositoryImpl.INSTANCE;
      case SIT_EVENT:
        return EventRepositoryImpl.INSTANCE;
      case SIT_CELL_MEASUREMENT:
        return CellMeasurementRepositoryImpl.INSTANCE;
      case SIT_WIMAX_MEASUREMENT:
        return WimaxMeasurementRepositoryImpl.INSTANCE;
      case SIT_WIFI_MEASUREMENT:
        return WifiMeasurementRepositoryImpl.INSTANCE;
      case SIT_INCOMPLETE_MEASUREMENTS:
        return IncompleteMeasurementsRepositoryImpl.INSTANCE;
    }
    // Reached for any item type without a case above, so callers must handle a null result.
    return null;
  }

}
