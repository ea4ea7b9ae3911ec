/*
 * Builds a four-column grid of actions from fixed ids. addActionView looks each id up in ACTIONS
 * for its icon and label and appends a bean to the list the adapter shares, and setItemEnabled
 * changes the flag on the beans whose ids match. Each of these calls redraws the whole grid.
 * Clicks reach the caller through the adapter's onItemClick.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.http.model.fastlive.BottomActionViewBean
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.adapter.BottomActionListAdapter

/**
 * The chat's bottom action panel: a row of actions (0 picture, 1 camera, 2 sign-in), each of which
 * may be switched off while the user may not speak.
 */
class BottomActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * The adapter is built on this same list, so a change here shows once notifyDataSetChanged
     * runs.
     */
    private val actions = mutableListOf<BottomActionViewBean>()
    private val listAdapter = BottomActionListAdapter(actions)

    init {
        // Four columns: a fifth action wraps to a second row.
        layoutManager = GridLayoutManager(context, 4)
        adapter = listAdapter
    }

    fun addActionView(vararg ids: Int) {
        ids.forEach { id ->
            val (icon, text) = ACTIONS.getValue(id)
            actions.add(BottomActionViewBean(id, icon, context.getString(text)))
        }
        listAdapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (BottomActionViewBean) -> Unit) {
        listAdapter.onItemClick = listener
    }

    fun setItemEnabled(ids: IntArray, enabled: Boolean) {
        // Ids that were never added are skipped without error.
        actions.filter { it.id in ids }.forEach { it.isEnabled = enabled }
        listAdapter.notifyDataSetChanged()
    }

    companion object {
        const val ACTION_PICTURE = 0
        const val ACTION_CAMERA = 1
        const val ACTION_SIGN_IN = 2

        private val ACTIONS = mapOf(
            ACTION_PICTURE to (R.drawable.ic_fast_live_picture to R.string.fast_live_action_picture),
            ACTION_CAMERA to (R.drawable.ic_fast_live_camera to R.string.fast_live_action_camera),
            ACTION_SIGN_IN to (R.drawable.ic_fast_live_sign_in to R.string.fast_live_action_sign_in)
        )
    }
}
