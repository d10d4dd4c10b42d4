/*
 * Content-type function that returns null for every item it receives.
 */
package kr.briladex.recorder.ui.screens

object ManualUploadNoContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
