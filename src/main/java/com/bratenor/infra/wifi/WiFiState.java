/*
 * Lists the adapter and link states, ranging from DISABLED through the enabling and association
 * steps to CONNECTED, plus UNKNOWN.
 */
package com.bratenor.infra.wifi;

/**
 * The state of the Wi-Fi adapter and its connection, as BaseCmdsIMpl resolves it from the adapter
 * state, the IP address and the supplicant state.
 */
public enum WiFiState
{
    UNKNOWN,
    DISABLED,
    DISABLING,
    ENABLING,
    DISCONNECTED,
    DISCONNECTING,
    ASSOCIATING,
    OBTAINING_IPADDR,
    CONNECTED
}
