package kr.briladex.recorder.ui.screens

/**
 * Settings handler for MainScreenLambda5; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda5Part4 : () -> Unit {
    override fun invoke() {}
}
