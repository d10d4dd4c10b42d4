/*
 * Checks BriladexApi.withTokenRefresh with a TokenStore. When the access token is rejected, the
 * tokens are refreshed and the block runs once more with the new token. When the refresh itself is
 * rejected, both stored tokens are cleared and the 401 ApiException is let out.
 */
package kr.briladex.recorder

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.ApiException
import kr.briladex.recorder.net.BriladexApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TokenRefreshTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { TestSupport.reset(); TestSupport.login() }

    @Test fun unauthorizedCallIsRetriedOnceWithRefreshedToken() {
        val store = TokenStore(ctx)
        val oldRefresh = store.getRefreshToken()
        // Only the access token is made invalid; the refresh token stays good.
        store.saveTokens("expired", oldRefresh)
        val used = mutableListOf<String>()
        val me = BriladexApi.withTokenRefresh(store) { used += it; BriladexApi.me(it) }
        assertEquals("demo_user", me.adminId)
        // The block saw two tokens: the rejected one, then the one the refresh stored.
        assertEquals(listOf("expired", store.getAccessToken()), used)
        // The refresh replaces the refresh token as well.
        assertNotEquals(oldRefresh, store.getRefreshToken())
    }

    @Test fun rejectedRefreshClearsStoredTokens() {
        val store = TokenStore(ctx)
        // With an unknown refresh token the refresh itself is rejected.
        store.saveTokens("expired", "unknown-refresh")
        val e = assertThrows(ApiException::class.java) {
            BriladexApi.withTokenRefresh(store) { BriladexApi.me(it) }
        }
        assertEquals(401, e.code)
        assertEquals("", store.getAccessToken())
        assertEquals("", store.getRefreshToken())
    }
}
