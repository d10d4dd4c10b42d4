package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts below narrow each composable lambda instance to a two-argument function, so this
 * suppression covers them.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ConsentScreenKt` {
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1535881093, false, `ComposableSingletons$ConsentScreenKt$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-75350674, false, `ComposableSingletons$ConsentScreenKt$2`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * Shows ConsentScreen with a no-op callback, so interaction does nothing.
     */
    internal val lambda_3: @Composable () -> Unit = {
        ConsentScreen({})
    }
}
