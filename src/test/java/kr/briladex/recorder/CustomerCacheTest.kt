/*
 * Checks that CustomerCache.refresh pages through every customer BackendStub holds, prunes cached
 * rows the server no longer lists, and serves findByPhone from the cache. Room work goes through
 * offMain. TestSupport.reset closes the database singleton, so each test starts with an empty
 * cache.
 */
package kr.briladex.recorder

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kr.briladex.recorder.data.CustomerCache
import kr.briladex.recorder.data.db.AppDatabase
import kr.briladex.recorder.data.db.CustomerCacheEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.BackendStub
import stubs.Customer

@RunWith(AndroidJUnit4::class)
class CustomerCacheTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { TestSupport.reset(); TestSupport.login() }

    /** Room refuses the main thread, which is the test's. */
    private fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        // join blocks until the block finishes; runCatching carries any exception back, so
        // getOrThrow rethrows it on the test thread, where JUnit sees it.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    @Test fun fillPagesThroughAllCustomersPrunesStaleAndFindsByPhone() {
        val today = LocalDate.now()
        // With the server's three seeded customers this makes the 253 expected below, and the
        // refresh is expected to fetch them in two page requests.
        repeat(250) { i ->
            BackendStub.customers += Customer(1000 + i, "demo_user", "고객$i", "010", "9000", "%04d".format(i), "${today}T10:00:00")
        }
        val count = offMain {
            // Inserted straight into Room with a requestSeq the server does not list, so refresh
            // must delete it.
            AppDatabase.get(ctx).customerCacheDao().insertAll(listOf(
                CustomerCacheEntity(7, "지난 고객", "01077770000", "010", "7777", "0000", divisionDate = 1_000L)))
            CustomerCache.refresh(ctx)
        }
        assertEquals(253, count)
        assertEquals(2, BackendStub.requests.count { it.startsWith("GET call-recorder/customers") })

        val cached = offMain { CustomerCache.all(ctx) }
        assertEquals(253, cached.size)
        assertNull(cached.find { it.requestSeq == 7 })
        // The dashed and the plain form of a number both find their customer.
        assertEquals("김민수", offMain { CustomerCache.findByPhone("010-1234-5678") }?.name)
        assertEquals("고객249", offMain { CustomerCache.findByPhone("01090000249") }?.name)
    }
}
