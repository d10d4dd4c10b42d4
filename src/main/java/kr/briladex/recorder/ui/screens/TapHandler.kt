/*
 * Adapts a no-argument callback to the tap signature and ignores the tap offset.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.ui.geometry.Offset

internal class TapHandler(private val onTap: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onTap()
    }
}
