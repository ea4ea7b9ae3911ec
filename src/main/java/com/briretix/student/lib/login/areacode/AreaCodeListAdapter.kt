/*
 * Shows area codes in an indexed list that mixes group title rows with entry rows, where each row
 * shows an entry's description as its name and its label as its code. The base adapter decides
 * which row type each position gets, then calls the matching create and bind methods. Each holder
 * looks up its views once, when it is created. A tap on an entry row hands the entry currently
 * bound to that row to the listener supplied by the caller.
 */
package com.briretix.student.lib.login.areacode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.briretix.yxt.http.model.AreaCodeBean

import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

import me.yokeyword.indexablerv.IndexableAdapter

class AreaCodeListAdapter(context: Context?, listener: OnClickListener) : IndexableAdapter<AreaCodeBean.AreaCodeInfo>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mListener = listener

    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_area_code_title_item, parent, false)
        return TitleViewHolder(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_area_code_content_item, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder?, indexTitle: String?) {
        val titleHolder = holder as TitleViewHolder
        // The title text is the index string that the base adapter groups the entries under.
        titleHolder.areaTitle?.setText(indexTitle)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: AreaCodeBean.AreaCodeInfo?) {
        val contentHolder = holder as ContentViewHolder
        // A null entity leaves both text views set to null text rather than skipping the bind.
        contentHolder.areaName?.setText(entity?.getDesc())
        contentHolder.areaCode?.setText(entity?.getLabel())
        // Holders are recycled, so the click handler is replaced on every bind and always reports
        // the entity bound most recently.
        contentHolder.areaRoot?.setOnClickListener {
            mListener.onClick(entity)
        }
    }

    private inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var areaTitle: TextView? = null

        init {
            areaTitle = itemView.findViewById(ViewId.area_title)
        }
    }

    private inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var areaRoot: LinearLayout? = null
        var areaName: TextView? = null
        var areaCode: TextView? = null

        init {
            areaRoot = itemView.findViewById(ViewId.area_root)
            areaName = itemView.findViewById(ViewId.area_name)
            areaCode = itemView.findViewById(ViewId.area_code)
        }
    }

    /**
     * The item can be null because the bound entity is passed on unchecked.
     */
    interface OnClickListener {
        fun onClick(item: AreaCodeBean.AreaCodeInfo?)
    }
}
