/*
 * Hosts the whole start flow in one Compose activity. next picks the first unfinished step from
 * the stored token, the consent flag and the required permissions, and each step's callback calls
 * next again. The screen, permission map, contacts, user name and today's counts are Compose
 * state, so writing them redraws the UI. Background threads hand their results back through
 * runOnUiThread. The main screen shows cached contacts, refreshes them from the server, and counts
 * today's queued uploads from JSON files.
 */
package kr.briladex.recorder.ui

import android.Manifest
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.telecom.TelecomManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.briladex.recorder.BriladexApp
import kr.briladex.recorder.R
import kr.briladex.recorder.data.AdminConfig
import kr.briladex.recorder.data.CustomerCache
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.ApiException
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.ui.screens.ConsentScreen
import kr.briladex.recorder.ui.screens.LoginScreen
import kr.briladex.recorder.ui.screens.LoginState
import kr.briladex.recorder.ui.screens.MainContact
import kr.briladex.recorder.ui.screens.MainScreen
import kr.briladex.recorder.ui.screens.OPTIONAL_ITEMS
import kr.briladex.recorder.ui.screens.PermissionItem
import kr.briladex.recorder.ui.screens.PermissionScreen
import kr.briladex.recorder.ui.theme.BriladexTheme
import org.json.JSONObject

/**
 * 시작 화면. 로그인 → 녹음 동의 → 권한 설정 → 메인 순서로, 이미 끝난 단계는 건너뛴다.
 * 저장된 토큰이 있으면 로그인, 동의를 기억하면 동의 화면을 건너뛴다.
 */
class MainActivity : AppCompatActivity() {

    private enum class Screen { Login, Consent, Permissions, Main }

    private val screen = mutableStateOf(Screen.Login)
    private val loginState = mutableStateOf<LoginState>(LoginState.Idle)
    private val permStates = mutableStateOf<Map<PermissionItem, Boolean>>(emptyMap())
    private val contacts = mutableStateListOf<MainContact>()
    private val userName = mutableStateOf("")
    // 오늘 업로드 완료 / 대기 / 실패
    private val today = mutableStateOf(Triple(0, 0, 0))
    /**
     * Set when Main is reached and cleared by logout. It lets back from the permission screen
     * return to Main instead of leaving the activity.
     */
    private var mainShown = false

    /**
     * Lazy because getSharedPreferences needs the activity's base context, which is not yet
     * attached while fields are initialized.
     */
    private val prefs by lazy { getSharedPreferences("start", MODE_PRIVATE) }

    /**
     * Registered as a field so registration happens before the activity starts, as the Activity
     * Result API requires. The per-permission result is ignored, and all states are re-read
     * instead.
     */
    private val permLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refreshPermissions() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Must come before next, because requiredGranted reads permStates; with the initial empty
        // map, every required item would count as missing.
        refreshPermissions()
        next()
        setContent {
            BriladexTheme {
                // Back is intercepted only on the permission screen and only after Main has been
                // shown once; during the first pass the default back behavior applies.
                BackHandler(screen.value == Screen.Permissions && mainShown) { screen.value = Screen.Main }
                when (screen.value) {
                    Screen.Login -> LoginScreen(loginState.value, ::login)
                    Screen.Consent -> ConsentScreen(onAgree = {
                        prefs.edit().putBoolean(KEY_CONSENT, true).apply()
                        next()
                    })
                    Screen.Permissions -> PermissionScreen(permStates.value, ::request, onComplete = ::next)
                    // The counts come from the today triple, in the order completed, pending,
                    // failed.
                    Screen.Main -> MainScreen(
                        hasPermission = requiredGranted(),
                        pendingCount = today.value.second,
                        failedCount = today.value.third,
                        uploadedCount = today.value.first,
                        userName = userName.value,
                        recentContacts = contacts,
                        onDialNumber = { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it.filter(Char::isDigit)))) },
                        onOpenContact = ::openContact,
                        onManualUpload = { startActivity(Intent(this, ManualUploadActivity::class.java)) },
                        onOpenSettings = { screen.value = Screen.Permissions },
                        onOpenUploads = { startActivity(Intent(this, UploadStatusActivity::class.java)) },
                        onLogout = ::logout,
                        onRefresh = ::loadMain,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 설정 화면에서 돌아오면 권한 상태와 오늘 현황을 다시 읽는다.
        refreshPermissions()
        // The file scan runs only when Main is showing, because the other screens do not display
        // the counts.
        if (screen.value == Screen.Main) loadToday()
    }

    /** 아직 끝나지 않은 첫 단계로 간다. */
    private fun next() {
        // Checks run in flow order, so a blank token always leads to Login, whatever the consent
        // or permission state.
        screen.value = when {
            TokenStore(this).getAccessToken().isBlank() -> Screen.Login
            !prefs.getBoolean(KEY_CONSENT, false) -> Screen.Consent
            !requiredGranted() -> Screen.Permissions
            else -> Screen.Main
        }
        // Each time next lands on Main, including after login, consent or the permission screen,
        // the main data is reloaded.
        if (screen.value == Screen.Main) {
            mainShown = true
            loadMain()
        }
    }

    /**
     * Logs in on a plain thread. An ApiException shows the default error and any other exception
     * shows the network message. On success, the tokens and ID are saved before Idle is posted, so
     * next skips Login because the access token is no longer blank.
     */
    private fun login(id: String, pw: String) {
        loginState.value = LoginState.Loading
        Thread {
            val result = try {
                val tokens = BriladexApi.login(id, pw)
                TokenStore(this).saveTokens(tokens.accessToken, tokens.refreshToken)
                AdminConfig(this).adminId = id
                LoginState.Idle
            } catch (e: ApiException) {
                LoginState.Error()
            } catch (e: Exception) {
                LoginState.Error(R.string.login_error_network)
            }
            runOnUiThread {
                loginState.value = result
                // Only a successful login produces Idle, so this separates success from the two
                // error results.
                if (result == LoginState.Idle) next()
            }
        }.start()
    }

    /**
     * Clears only the tokens and the shown user data. Consent and the confirmed-settings flags in
     * "start" preferences remain, so the next login skips the consent screen.
     */
    private fun logout() {
        TokenStore(this).clear()
        contacts.clear()
        userName.value = ""
        mainShown = false
        next()
    }

    /** 캐시된 고객을 먼저 보여주고, 서버에서 갱신한 뒤 다시 보여준다. */
    private fun loadMain() {
        // Runs on the calling thread before any network work, so the counts show immediately.
        loadToday()
        Thread {
            // The first pass shows whatever the cache already holds, before the server refresh
            // finishes.
            showContacts()
            try {
                // A failed refresh is only logged; the previous cache rows stay and are shown
                // again below.
                CustomerCache.refresh(this)
            } catch (e: Exception) {
                BriladexApp.addLog("⚠ 고객 목록 갱신 실패: ${e.message}")
            }
            val name = try {
                // If fetching the name fails, name stays null and the previous userName is kept.
                BriladexApi.withTokenRefresh(TokenStore(this)) { BriladexApi.me(it).name }
            } catch (e: Exception) { null }
            showContacts()
            runOnUiThread {
                name?.let { userName.value = it }
                // 리프레시 토큰까지 거절되면 토큰이 지워진다 → 로그인으로.
                if (TokenStore(this).getAccessToken().isBlank()) logout()
            }
        }.start()
    }

    /**
     * Reads the database on the caller's thread, which is a background thread in loadMain, and
     * swaps the list contents on the UI thread.
     */
    private fun showContacts() {
        val list = CustomerCache.all(this).map { MainContact(it.name, it.phone1, it.phone2, it.phone3) }
        runOnUiThread {
            contacts.clear()
            contacts.addAll(list)
        }
    }

    /** 업로드 큐에서 오늘 통화분의 상태를 센다. */
    private fun loadToday() {
        // Matches queue files whose callStartTime starts with today's local date in yyyy-MM-dd
        // form.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // A missing queue directory gives an empty list. Files that fail to read or parse, and
        // calls from other days, are dropped by mapNotNull.
        val statuses = File(filesDir, "queue").listFiles().orEmpty().filter { it.extension == "json" }.mapNotNull {
            try {
                JSONObject(it.readText()).takeIf { j -> j.optString("callStartTime").startsWith(day) }
                    ?.optString("status", "pending")
            } catch (e: Exception) { null }
        }
        // Any status other than completed or failed, including a missing one that defaults to
        // pending, counts as waiting. For example, completed, pending, uploading and failed give
        // (1, 2, 1).
        today.value = Triple(
            statuses.count { it == "completed" },
            statuses.count { it != "completed" && it != "failed" },
            statuses.count { it == "failed" },
        )
    }

    private fun openContact(c: MainContact) {
        startActivity(
            Intent(this, TimelineActivity::class.java)
                .putExtra(TimelineActivity.EXTRA_NAME, c.name)
                .putExtra(TimelineActivity.EXTRA_NUMBER, c.number)
                .putExtra(TimelineActivity.EXTRA_CONTACT, c.digits)
                .putExtra(TimelineActivity.EXTRA_PHONE1, c.phone1)
                .putExtra(TimelineActivity.EXTRA_PHONE2, c.phone2)
                .putExtra(TimelineActivity.EXTRA_PHONE3, c.phone3)
        )
    }

    /**
     * An item is required unless it is in OPTIONAL_ITEMS, and a missing map entry counts as not
     * granted.
     */
    private fun requiredGranted(): Boolean =
        PermissionItem.entries.filter { it !in OPTIONAL_ITEMS }.all { permStates.value[it] == true }

    /**
     * Only these three items use runtime requests, and their permission sets depend on the API
     * level. Every other item returns an empty array and goes to a settings screen in request.
     */
    private fun runtimePermissions(item: PermissionItem): Array<String> = when (item) {
        PermissionItem.Notification ->
            if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()
        PermissionItem.Phone -> arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        PermissionItem.Storage ->
            if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> emptyArray()
    }

    /**
     * Rebuilds the whole map on each call, from launch, the permission result, onResume and
     * confirmed settings.
     */
    private fun refreshPermissions() {
        permStates.value = PermissionItem.entries.associateWith { item ->
            val runtimeGranted = runtimePermissions(item).all {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }
            when (item) {
                PermissionItem.Notification -> runtimeGranted && NotificationManagerCompat.from(this).areNotificationsEnabled()
                PermissionItem.Phone, PermissionItem.Storage -> runtimeGranted
                PermissionItem.Battery ->
                    (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
                PermissionItem.Overlay -> Settings.canDrawOverlays(this)
                // Below API 29 this always reads false.
                PermissionItem.CallScreening -> Build.VERSION.SDK_INT >= 29 &&
                    (getSystemService(ROLE_SERVICE) as RoleManager).isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
                // Below API 34 this counts as granted, since canUseFullScreenIntent exists only
                // from 34.
                PermissionItem.FullScreenIntent -> Build.VERSION.SDK_INT < 34 ||
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent()
                // 앱이 읽을 수 없는 설정 — 사용자가 설정 화면을 열어 확인한 것으로 기록한다.
                PermissionItem.CallRecording, PermissionItem.SamsungSleep ->
                    prefs.getBoolean(KEY_CONFIRMED + item.name, false)
            }
        }
    }

    /** 미허용 런타임 권한은 권한 요청, 그 밖에는 해당 설정 화면을 연다. */
    private fun request(item: PermissionItem) {
        val perms = runtimePermissions(item)
        // A runtime item that is already granted falls through and opens its settings page instead
        // of requesting again.
        if (perms.isNotEmpty() && permStates.value[item] != true) {
            permLauncher.launch(perms)
            return
        }
        val pkg = Uri.parse("package:$packageName")
        val appDetails = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg)
        val intent = when (item) {
            // If the app is already exempt, this opens the general optimization list; otherwise it
            // opens the direct exemption prompt for this package.
            PermissionItem.Battery -> if (permStates.value[item] == true) Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                else Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg)
            PermissionItem.Overlay -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg)
            PermissionItem.CallScreening -> if (Build.VERSION.SDK_INT >= 29)
                (getSystemService(ROLE_SERVICE) as RoleManager).createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING) else appDetails
            PermissionItem.FullScreenIntent -> if (Build.VERSION.SDK_INT >= 34)
                Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, pkg) else appDetails
            PermissionItem.CallRecording -> Intent(TelecomManager.ACTION_SHOW_CALL_SETTINGS)
            PermissionItem.SamsungSleep -> Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            else -> appDetails
        }
        // These two items are recorded as confirmed as soon as their settings page is opened,
        // before the user does anything there, and the state is refreshed immediately.
        if (item == PermissionItem.CallRecording || item == PermissionItem.SamsungSleep) {
            prefs.edit().putBoolean(KEY_CONFIRMED + item.name, true).apply()
            refreshPermissions()
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(appDetails)
        }
    }

    companion object {
        private const val KEY_CONSENT = "consent_agreed"
        /**
         * Joined with the item name, for example "confirmed_CallRecording".
         */
        private const val KEY_CONFIRMED = "confirmed_"
    }
}
