/*
 * Stores a composable lambda that draws the Material settings icon directly, without CircleIcon.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kr.briladex.recorder.R

/**
 * Content description is read from R.string.main_settings, giving screen readers a localized
 * label.
 */
internal val SettingsIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = stringResource(R.string.main_settings),
        )
    }
