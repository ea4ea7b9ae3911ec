/*
 * Runs as a plain function: it refreshes one row of the history class list with an "updateFav"
 * payload, then shows a toast picked by the user's role and the record's collection flag.
 */
package cn.briretix.yxt.live.record.pad

import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.R

/**
 * Refreshes the favourite state of a history class item and shows the matching toast.
 */
internal class FavoriteToastAction(
        private val fragment: AHistoryClassListFragment,
        private val position: Int,
        private val record: HistoryClassEntity.RsBean,
) : () -> Unit {
    override fun invoke() {
        // The position is fixed when the action is built, so it must still point at this record's
        // row.
        fragment.historyClassListAdapter.notifyItemChanged(position, "updateFav")
        ToastUtil.showToastDialog(
                fragment.context,
                if (LoginRespUtil.isTeacherOrAssistant()) {
                    // The flag is read when invoked, so it must already hold the new state.
                    if (record.isCollection) {
                        R.string.teacher_history_collection_succ
                    } else {
                        R.string.teacher_history_can_collection_succ
                    }
                } else {
                    if (record.isCollection) {
                        R.string.collection_succ
                    } else {
                        R.string.can_collection_succ
                    }
                },
                ToastUtil.ICON_LEFT_SUCCESS
        )
    }
}
