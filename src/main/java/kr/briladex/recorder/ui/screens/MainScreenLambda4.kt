package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with fixed values: nonzero record and alert counts, zero today, an empty user
 * name, and handlers that do nothing.
 */
internal val MainScreenLambda4: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            recCount = 12,
            activeAlerts = 2,
            todayCount = 0,
            userName = "",
            recentContacts = sampleContacts,
            onDialNumber = MainScreenLambda4Part1,
            onOpenContact = MainScreenLambda4Part2,
            onAddOrder = MainScreenLambda4Part3,
            onOpenSettings = MainScreenLambda4Part4,
            onOpenSecret = MainScreenLambda4Part5,
            onLogout = MainScreenLambda4Part6,
        )
    }
