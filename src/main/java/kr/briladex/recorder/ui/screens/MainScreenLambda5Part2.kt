package kr.briladex.recorder.ui.screens

/**
 * Contact handler for MainScreenLambda5; ignores the contact it receives and does nothing.
 */
internal object MainScreenLambda5Part2 : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}
