/*
 * Checks that fields the server sends as JSON null reach callers of BriladexApi as Kotlin null. It
 * covers two endpoints: the latest recording for a contact and a customers page. Each test runs
 * after TestSupport.reset and a demo_user login, so TokenStore holds a valid access token.
 */
package kr.briladex.recorder

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.BriladexApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.BackendStub

@RunWith(AndroidJUnit4::class)
class BriladexApiTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { TestSupport.reset(); TestSupport.login() }

    /** The server sends JSON null for what it does not have: the summary of a call still being transcribed. */
    @Test fun jsonNullFieldsAreReadAsNull() {
        val token = TokenStore(ctx).getAccessToken()
        val latest = BriladexApi.getLatestRecordingByContact(token, "01012345678")
        assertEquals(3, latest.seq)
        assertNull(latest.summary)

        // Changing a customer in BackendStub affects the very next page request, so no separate
        // refetch step is needed before reading the page.
        BackendStub.customers.first { it.requestSeq == 101 }.divisionDate = null
        assertNull(BriladexApi.getCustomersPage(token).items.first { it.requestSeq == 101 }.divisionAt)
    }
}
