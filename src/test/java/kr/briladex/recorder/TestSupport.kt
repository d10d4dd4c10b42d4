/*
 * Reset returns BackendStub and the app's persistent and static state to a known start. Login
 * stores fresh demo_user tokens, and waitFor polls a condition while pumping the main looper.
 * Every test here calls reset first, then login unless it logs in through the UI.
 */
package kr.briladex.recorder

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.lang.reflect.Modifier
import kr.briladex.recorder.data.AdminConfig
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.data.db.AppDatabase
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.ui.theme.ThemeManager
import kr.briladex.recorder.ui.theme.ThemeMode
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub

/** Shared set-up for tests: the stand-in server, a clean app state, a logged-in demo user. */
object TestSupport {

    fun reset(context: Context = ApplicationProvider.getApplicationContext()) {
        BackendStub.ensureStarted()
        BackendStub.reset()
        // Each preferences file is cleared through the SharedPreferences API rather than deleted,
        // so values already cached in memory are emptied too; commit writes synchronously.
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles()?.forEach { f ->
            context.getSharedPreferences(f.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        // Drops queued upload entries left by earlier tests.
        File(context.filesDir, "queue").deleteRecursively()
        // Reflection on the private instance field closes the open database and nulls it, so the
        // next AppDatabase.get builds one against this test's Application.
        AppDatabase::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        // Robolectric keeps statics between tests while each test gets a new Application.
        WorkManagerImpl::class.java.declaredFields
            .filter { Modifier.isStatic(it.modifiers) && it.type == WorkManagerImpl::class.java }
            .forEach { f ->
                f.isAccessible = true
                (f.get(null) as WorkManagerImpl?)?.cancelAllWork()
                // Cleared so the next WorkManager lookup initialises against the current
                // Application instead of an old one.
                f.set(null, null)
            }
        // ThemeManager.mode also survives between tests, so it goes back to the default.
        ThemeManager.mode.value = ThemeMode.DEFAULT
    }

    fun login(context: Context = ApplicationProvider.getApplicationContext()) {
        val tokens = BriladexApi.login("demo_user", "demo-password")
        TokenStore(context).saveTokens(tokens.accessToken, tokens.refreshToken)
        AdminConfig(context).adminId = "demo_user"
    }

    /**
     * Idles the main looper before each check so posted work runs. It sleeps 20 ms between checks
     * and throws AssertionError once timeoutMs has passed.
     */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
