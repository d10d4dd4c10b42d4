/*
 * Callback that sets a shared Boolean MutableState to false, the opposite of
 * WordCorrectionGlobalOn.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class WordCorrectionGlobalOff(
    private val globalState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        globalState.value = false
    }
}
