/*
 * Writes each received string into the shared correction word state, replacing its previous value.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

class CorrectionWordSetter(private val correctionWord: MutableState<String>) {
    operator fun invoke(it: String) { correctionWord.value = it }
}
