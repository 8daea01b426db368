package com.bratenor.infra.event;

/**
 * Why the engine refused to start; initAction maps each to the result the client gets.
 */
public enum WeFiEventsInitFailedReason
{
    NOT_ACCEPTED_EULA,
    NOT_ALLOWED_BY_CARRIER,
    WEFI_ALREADY_INSTALLED,
    NOT_MASTER_WEFI_APP,
    BINDING_FAILED,
    STAY_IN_DORMANT_MODE
}
