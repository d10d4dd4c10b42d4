package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with every count at zero and a non-empty user name, the opposite of
 * MainScreenBusyPreview's counts and name.
 */
internal val MainScreenGreetingPreview: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            pendingCount = 0,
            failedCount = 0,
            uploadedCount = 0,
            userName = "홍길동",
            recentContacts = sampleContacts,
            onDialNumber = GreetingPreviewDial,
            onOpenContact = GreetingPreviewOpenContact,
            onManualUpload = GreetingPreviewManualUpload,
            onOpenSettings = GreetingPreviewOpenSettings,
            onOpenUploads = GreetingPreviewOpenUploads,
            onLogout = GreetingPreviewLogout,
        )
    }

/**
 * Dial handler for MainScreenGreetingPreview; ignores the number it receives and does nothing.
 */
internal object GreetingPreviewDial : (String) -> Unit {
    override fun invoke(it: String) {}
}

/**
 * Contact handler for MainScreenGreetingPreview; ignores the contact it receives and does nothing.
 */
internal object GreetingPreviewOpenContact : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}

/**
 * Manual-upload handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewManualUpload : () -> Unit {
    override fun invoke() {}
}

/**
 * Settings handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewOpenSettings : () -> Unit {
    override fun invoke() {}
}

/**
 * Upload-status handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewOpenUploads : () -> Unit {
    override fun invoke() {}
}

/**
 * Logout handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewLogout : () -> Unit {
    override fun invoke() {}
}
