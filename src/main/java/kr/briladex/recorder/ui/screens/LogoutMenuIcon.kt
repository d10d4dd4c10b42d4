/*
 * Stores a composable lambda that renders the exit icon through CircleIcon.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.runtime.Composable
import kr.briladex.recorder.ui.theme.BriladexTheme

/**
 * Background reads BriladexTheme.semantic.danger, not the Material color scheme.
 */
internal val LogoutMenuIcon: @Composable (() -> Unit) = {
        CircleIcon(
            icon = Icons.AutoMirrored.Filled.ExitToApp,
            bg = BriladexTheme.semantic.danger,
        )
    }
