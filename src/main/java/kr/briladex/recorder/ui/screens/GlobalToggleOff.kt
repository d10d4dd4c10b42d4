/*
 * Zero-argument callback that calls setWordCorrectionGlobal with the held state and false.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class GlobalToggleOff(private val globalState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setWordCorrectionGlobal(globalState, false)
    }
}
