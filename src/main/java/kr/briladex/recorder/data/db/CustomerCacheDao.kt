package kr.briladex.recorder.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CustomerCacheDao {

    /**
     * REPLACE makes re-inserting an existing request_seq overwrite that row rather than fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(customers: List<CustomerCacheEntity>)

    /**
     * Clears the whole cache; rows inserted later are unaffected.
     */
    @Query("DELETE FROM customer_cache")
    fun deleteAll()

    @Query("SELECT * FROM customer_cache")
    fun getAll(): List<CustomerCacheEntity>

    /**
     * Prunes cached rows whose division_date is older than the cutoff.
     */
    @Query("DELETE FROM customer_cache WHERE division_date < :cutoff")
    fun deleteDivisionBefore(cutoff: Long)
}
