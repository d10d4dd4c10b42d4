package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with every count at zero and a non-empty user name, the opposite of
 * MainScreenBusyPreview's counts and name.
 */
internal val MainScreenGreetingPreview: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            recCount = 0,
            activeAlerts = 0,
            todayCount = 0,
            userName = "홍길동",
            recentContacts = sampleContacts,
            onDialNumber = GreetingPreviewDial,
            onOpenContact = GreetingPreviewOpenContact,
            onAddOrder = GreetingPreviewAddOrder,
            onOpenSettings = GreetingPreviewOpenSettings,
            onOpenSecret = GreetingPreviewOpenSecret,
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
 * Add-order handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewAddOrder : () -> Unit {
    override fun invoke() {}
}

/**
 * Settings handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewOpenSettings : () -> Unit {
    override fun invoke() {}
}

/**
 * Secret handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewOpenSecret : () -> Unit {
    override fun invoke() {}
}

/**
 * Logout handler for MainScreenGreetingPreview; takes no input and does nothing when invoked.
 */
internal object GreetingPreviewLogout : () -> Unit {
    override fun invoke() {}
}
