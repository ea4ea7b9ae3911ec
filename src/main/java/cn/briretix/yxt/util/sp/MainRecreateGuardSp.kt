package cn.briretix.yxt.util.sp

/**
 * Set when the main screen is being recreated (pending) and whether it returns to the mall tab;
 * a page asking for full screen meanwhile reads it once and clears it.
 */
object MainRecreateGuardSp {

    private const val KEY_PENDING = "main_recreate_pending"
    private const val KEY_RETURN_TO_MARKET = "main_recreate_return_to_market"

    @JvmStatic
    fun isPending(): Boolean = SpUtil.getBoolean(KEY_PENDING, false)

    @JvmStatic
    fun isReturnToMarket(): Boolean = SpUtil.getBoolean(KEY_RETURN_TO_MARKET, false)

    @JvmStatic
    fun clear() {
        SpUtil.saveBooleanApply(KEY_PENDING, false)
        SpUtil.saveBooleanApply(KEY_RETURN_TO_MARKET, false)
    }
}
