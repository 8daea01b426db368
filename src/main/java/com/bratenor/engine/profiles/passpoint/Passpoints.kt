/*
 * Groups a list of Passpoint access points into one value for FetchPasspointsResult callbacks.
 */
package com.bratenor.engine.profiles.passpoint

import com.bratenor.engine.profiles.accesspoints.PasspointAP

data class Passpoints(val passpointAPS: List<PasspointAP>)
