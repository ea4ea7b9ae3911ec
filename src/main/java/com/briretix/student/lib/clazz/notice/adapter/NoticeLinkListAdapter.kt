/*
 * The links under a notice's text: one row a link showing its name (or its URL when it has none);
 * a tap opens the link in the browser.
 */
package com.briretix.student.lib.clazz.notice.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.http.api.msg.Notice
import com.briretix.student.lib.R

/**
 * Rows are plain TextViews built in code, with no layout file.
 */
class NoticeLinkListAdapter(private val context: Context) :
    RecyclerView.Adapter<NoticeLinkListAdapter.ViewHolder>() {

    /**
     * The adapter's own list, replaced whole by setItems.
     */
    private val items = ArrayList<Notice.NoticeLink>()

    fun setItems(links: List<Notice.NoticeLink>) {
        items.clear()
        items.addAll(links)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(context)
        // setPadding takes pixels, so this is 8 px, not 8 dp.
        textView.setPadding(0, 8, 0, 8)
        textView.setTextColor(context.getColor(R.color.mainscreen_nav_text_selected))
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val link = items[position]
        // A null or empty name falls back to the URL. If the URL is also null, the row is blank.
        holder.text.text = if (link.name.isNullOrEmpty()) link.url else link.name
        holder.text.setOnClickListener {
            // A tap on a link without a URL is ignored.
            val url = link.url ?: return@setOnClickListener
            // NEW_TASK lets the start work from a context that is not an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
