/*
 * Holds stored composable lambdas for the login screen: a logo image, and four preview renderings
 * of LoginScreen in idle, prefilled, loading and error states. Each preview passes a two-argument
 * lambda that does nothing, so the rendered states never change.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import kr.briladex.recorder.R

internal object LoginScreenLambdas {
    /**
     * Passes null as the content description, so accessibility services treat the logo as
     * decorative, and fillMaxSize lets the caller's layout decide its size.
     */
    internal val logo: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.ic_launcher_foreground),
            null,
            Modifier.fillMaxSize(),
        )
    }

    internal val idlePreview: @Composable () -> Unit = {
        LoginScreen(LoginState.Idle, { _, _ -> })
    }

    internal val prefilledPreview: @Composable () -> Unit = {
        LoginScreen(LoginState.Idle, { _, _ -> }, prefilledUsername = "demo_user", prefilledPassword = "demo-password")
    }

    internal val loadingPreview: @Composable () -> Unit = {
        LoginScreen(LoginState.Loading, { _, _ -> }, prefilledUsername = "demo_user", prefilledPassword = "demo-password")
    }

    internal val errorPreview: @Composable () -> Unit = {
        LoginScreen(LoginState.Error(), { _, _ -> }, prefilledUsername = "demo_user", prefilledPassword = "wrong")
    }
}
