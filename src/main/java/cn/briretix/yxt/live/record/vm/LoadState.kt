package cn.briretix.yxt.live.record.vm

/** Where the paged history list's loading stands. */
sealed class LoadState

class Loading : LoadState()

class Complete : LoadState()

/** The last page has come: there is no more. */
class End : LoadState()

class Error(val code: Int, val throwable: Throwable?) : LoadState()
