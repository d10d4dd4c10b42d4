package kr.briladex.recorder.ui.screens

/**
 * Settings handler for MainScreenLambda4; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda4Part4 : () -> Unit {
    override fun invoke() {}
}
