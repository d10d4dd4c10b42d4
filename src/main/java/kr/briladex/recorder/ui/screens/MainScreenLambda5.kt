package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders MainScreen with every count at zero and a non-empty user name, the opposite of
 * MainScreenLambda4's counts and name.
 */
internal val MainScreenLambda5: @Composable (() -> Unit) = {
        MainScreen(
            hasPermission = true,
            recCount = 0,
            activeAlerts = 0,
            todayCount = 0,
            userName = "홍길동",
            recentContacts = sampleContacts,
            onDialNumber = MainScreenLambda5Part1,
            onOpenContact = MainScreenLambda5Part2,
            onAddOrder = MainScreenLambda5Part3,
            onOpenSettings = MainScreenLambda5Part4,
            onOpenSecret = MainScreenLambda5Part5,
            onLogout = MainScreenLambda5Part6,
        )
    }
