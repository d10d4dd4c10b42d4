/*
 * Draws an icon button whose click calls the given back callback, with content taken from the
 * shared back icon.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class BackButtonContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = CallDetailScreenLambdas.backIcon,
        )
    }
}
