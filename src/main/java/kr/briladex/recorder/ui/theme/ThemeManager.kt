/*
 * Holds the app-wide theme mode as observable Compose state, starting at LIGHT.
 */
package kr.briladex.recorder.ui.theme

import androidx.compose.runtime.mutableStateOf

object ThemeManager {
    val mode = mutableStateOf(ThemeMode.DEFAULT)
}
