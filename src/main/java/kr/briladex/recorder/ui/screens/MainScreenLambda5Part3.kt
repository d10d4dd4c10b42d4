package kr.briladex.recorder.ui.screens

/**
 * Add-order handler for MainScreenLambda5; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda5Part3 : () -> Unit {
    override fun invoke() {}
}
