package kr.briladex.recorder.ui.screens

/**
 * Contact handler for MainScreenLambda6; ignores the contact it receives and does nothing.
 */
internal object MainScreenLambda6Part2 : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}
