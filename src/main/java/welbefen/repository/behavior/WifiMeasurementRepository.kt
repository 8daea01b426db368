/*
 * Declares the Wi-Fi measurement repository as a connected-measurement repository specialised to
 * Wi-Fi entities.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.WifiMeasurementEntity

interface WifiMeasurementRepository: ConnMeasurementRepository<WifiMeasurementEntity> {

}
