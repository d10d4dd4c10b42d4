package kr.briladex.recorder.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kr.briladex.recorder.R

internal object ConsentScreenLambdas {
    /** 동의 체크박스의 문구. */
    internal val checkboxLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.consent_checkbox), style = MaterialTheme.typography.bodyLarge)
    }

    /** 동의 버튼의 문구. */
    internal val agreeButtonLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.consent_agree_button), style = MaterialTheme.typography.bodyLarge)
    }

    /**
     * Shows ConsentScreen with a no-op callback, so interaction does nothing.
     */
    internal val preview: @Composable () -> Unit = {
        ConsentScreen({})
    }
}
