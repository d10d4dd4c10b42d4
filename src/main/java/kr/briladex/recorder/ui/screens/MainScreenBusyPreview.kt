package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with fixed values: nonzero record and alert counts, zero today, an empty user
 * name, and handlers that do nothing.
 */
internal val MainScreenBusyPreview: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            recCount = 12,
            activeAlerts = 2,
            todayCount = 0,
            userName = "",
            recentContacts = sampleContacts,
            onDialNumber = BusyPreviewDial,
            onOpenContact = BusyPreviewOpenContact,
            onAddOrder = BusyPreviewAddOrder,
            onOpenSettings = BusyPreviewOpenSettings,
            onOpenSecret = BusyPreviewOpenSecret,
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
 * Add-order handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewAddOrder : () -> Unit {
    override fun invoke() {}
}

/**
 * Settings handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewOpenSettings : () -> Unit {
    override fun invoke() {}
}

/**
 * Secret handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewOpenSecret : () -> Unit {
    override fun invoke() {}
}

/**
 * Logout handler for MainScreenBusyPreview; takes no input and does nothing when invoked.
 */
internal object BusyPreviewLogout : () -> Unit {
    override fun invoke() {}
}
