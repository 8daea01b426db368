/*
 * Defines the processing states of a behavior record, each with a readable label; isSuccess treats
 * only four of them as failures.
 */
package welbefen.database.enums

enum class BehaviorProcessedStatus(val niceText: String) {
    WAITING("Waiting For Processing"),
    INVALIDINETSTATE("Invalid Inet State"),

    READSUCCESSED("Read from table Succeeded"),
    READ("Read"),
    SENDSUCCEEDED("Send to server succeeded"),
    SENDING("Sending to server"),
    SENDFAILED("Send to server failed"),
    HESSIANSUCCESS("Hessian success"),
    HESSIANERROR("Hessian error"),

    READFAILED("Read from table Failed"),
    TEMPORARY("Temporary Entry"),
    IGNORED("Ignored");

    /**
     * Any status outside FAILURE_STATUSES counts as success, so WAITING, SENDING, TEMPORARY and
     * IGNORED all return true.
     */
    fun isSuccess() = !(this in FAILURE_STATUSES)

    companion object {
        private val FAILURE_STATUSES = listOf(INVALIDINETSTATE, SENDFAILED, HESSIANERROR, READFAILED)
    }
}
