package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with fixed values: nonzero pending and failed counts, none uploaded, an empty user
 * name, and handlers that do nothing.
 */
internal val MainScreenBusyPreview: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            pendingCount = 12,
            failedCount = 2,
            uploadedCount = 0,
            userName = "",
            recentContacts = sampleContacts,
            onDialNumber = BusyPreviewDial,
            onOpenContact = BusyPreviewOpenContact,
            onManualUpload = BusyPreviewManualUpload,
            onOpenSettings = BusyPreviewOpenSettings,
            onOpenUploads = BusyPreviewOpenUploads,
            onLogout = BusyPreviewLogout,
        )
    }

/**
 * Dial handler for MainScreenBusyPreview; ignores the number it receives and does nothing.
 */
internal object BusyPreviewDial : (String) -> Unit {
    override fun invoke(it: String) {}
}

/**
 * Contact handler for MainScreenBusyPreview; ignores the contact it receives and does nothing.
 */
internal object BusyPreviewOpenContact : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}

/**
 * Manual-upload handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewManualUpload : () -> Unit {
    override fun invoke() {}
}

/**
 * Settings handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewOpenSettings : () -> Unit {
    override fun invoke() {}
}

/**
 * Upload-status handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewOpenUploads : () -> Unit {
    override fun invoke() {}
}

/**
 * Logout handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewLogout : () -> Unit {
    override fun invoke() {}
}
