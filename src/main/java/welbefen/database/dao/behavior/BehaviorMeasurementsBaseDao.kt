package welbefen.database.dao.behavior

/**
 * Redeclares updateIdInIdTable without a body, so every measurement DAO must supply its own query.
 */
interface BehaviorMeasurementsBaseDao<T> : BehaviorBaseDao<T> {
    /**
     * Stores idInIdTable on the entry with the given id.
     */
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)
}
