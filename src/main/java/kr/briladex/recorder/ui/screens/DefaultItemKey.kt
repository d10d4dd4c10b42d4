package kr.briladex.recorder.ui.screens

/** 항목과 무관하게 항상 null을 반환하는 기본 함수 객체. */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
