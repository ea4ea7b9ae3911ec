package com.briretix.student.lib.download.my

import cn.briretix.yxt.base.base.BaseWebViewFragment

/**
 * 我的下载一级页面，对应的二级页面的基类
 */
abstract class MyDownloadSubFragment : BaseWebViewFragment() {
    //列表size
    abstract fun getListSize(): Int

    /**
     * 改变状态
     * true: 选择
     * false: 闲置
     */
    abstract fun setStatus(selecting: Boolean)

    //是否选择全部
    abstract fun onSelectAll(isSelect: Boolean): Int

    //批量删除
    abstract fun onBatchDelete()


}
