/*
 * Adapts a per-item key function to an index-based lookup over items.
 */
package kr.briladex.recorder.ui.screens

class ManualUploadLazyKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
