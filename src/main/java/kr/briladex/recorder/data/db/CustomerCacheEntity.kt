package kr.briladex.recorder.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached customer entry for local phone-number matching.
 */
@Entity(tableName = "customer_cache")
data class CustomerCacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "request_seq")
    val requestSeq: Int,

    val name: String,

    @ColumnInfo(name = "normalized_phone")
    val normalizedPhone: String,

    // Original phone fields (stored as-is)
    val phone1: String,
    val phone2: String,
    val phone3: String,

    /** Division date stamp (epoch ms), used when pruning stale rows; 0 by default. */
    @ColumnInfo(name = "division_date", defaultValue = "0")
    val divisionDate: Long = 0L
)
