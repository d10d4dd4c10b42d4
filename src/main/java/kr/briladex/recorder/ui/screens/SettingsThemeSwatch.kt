/*
 * Wraps ThemeSwatch in a stored composable lambda that takes no arguments.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable

internal val SettingsThemeSwatch: @Composable (() -> Unit) = {
        ThemeSwatch()
    }
