/*
 * Keeps a local Room copy of the agent's assigned customers. refresh pages through the server list
 * under token refresh and keeps only the digits of each phone number. In one transaction it prunes
 * rows older than the division window and inserts the new rows. all and findByPhone read that
 * table, and findByPhone depends on init having run first.
 */
package kr.briladex.recorder.data

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import kr.briladex.recorder.data.db.AppDatabase
import kr.briladex.recorder.data.db.CustomerCacheEntity
import kr.briladex.recorder.net.BriladexApi

/** 담당 고객 전화번호 캐시 (Room). 서버 고객 목록으로 채우고 번호로 찾는다. */
object CustomerCache {
    /** 서버에 요청하고 캐시에 남겨 두는 배분 기간(일). */
    private const val DIVISION_DAYS = 90
    private const val PAGE_SIZE = 200

    /**
     * Set only by init; reading it in findByPhone before init throws, because it is lateinit.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** 모든 페이지를 받아 캐시에 넣고, 기간이 지난 행은 지운다. 메인 스레드에서 부르지 않는다. */
    fun refresh(context: Context): Int {
        val items = BriladexApi.withTokenRefresh(TokenStore(context)) { token ->
            val all = ArrayList<BriladexApi.CustomerItem>()
            // The offset is the number of items already fetched, so pages are requested at 0, 200,
            // 400 and so on. The loop also stops on an empty page even if hasMore stays true, so
            // an inconsistent server cannot cause endless requests.
            do {
                val page = BriladexApi.getCustomersPage(token, all.size, PAGE_SIZE, DIVISION_DAYS)
                all += page.items
            } while (page.hasMore && page.items.isNotEmpty())
            all
        }
        val rows = items.map {
            CustomerCacheEntity(
                requestSeq = it.requestSeq,
                name = it.name,
                normalizedPhone = normalize(it.phone1 + it.phone2 + it.phone3),
                phone1 = it.phone1,
                phone2 = it.phone2,
                phone3 = it.phone3,
                divisionDate = parseDate(it.divisionAt),
            )
        }
        val db = AppDatabase.get(context)
        // Ninety days in milliseconds (7,776,000,000) before now. The 24L makes the product a Long
        // before it can overflow Int.
        val cutoff = System.currentTimeMillis() - DIVISION_DAYS * 24L * 60 * 60 * 1000
        // 받아 온 고객은 기간 안이므로 정리 후에 넣는다.
        db.runInTransaction(Runnable {
            db.customerCacheDao().deleteDivisionBefore(cutoff)
            db.customerCacheDao().insertAll(rows)
        })
        return rows.size
    }

    fun all(context: Context): List<CustomerCacheEntity> = AppDatabase.get(context).customerCacheDao().getAll()

    fun findByPhone(phone: String): CustomerCacheEntity? {
        val digits = normalize(phone)
        // An input with no digits at all returns null rather than matching rows whose stored
        // number is also empty.
        if (digits.isEmpty()) return null
        // Reads every row and scans them in memory; if two customers share a number, the first row
        // returned wins.
        return all(appContext).firstOrNull { it.normalizedPhone == digits }
    }

    private fun normalize(phone: String) = phone.filter { it.isDigit() }

    private fun parseDate(s: String?): Long {
        if (s.isNullOrBlank()) return 0L
        return try {
            // Values of 19 or more characters keep only their first 19, so fractional seconds or a
            // zone suffix are dropped, and that part is read as a local date-time in the device
            // time zone. Shorter values are read from their first 10 characters as a date. Blank
            // or unparseable input yields 0.
            if (s.length >= 19) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(s.take(19))?.time ?: 0L
            else SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(s.take(10))?.time ?: 0L
        } catch (_: Exception) { 0L }
    }
}
