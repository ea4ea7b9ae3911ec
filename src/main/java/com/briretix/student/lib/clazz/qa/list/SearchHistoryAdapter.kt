/*
 * Shows a list of search-history strings in a RecyclerView, one inflated row per string, and
 * reports taps on a row to an optional listener. setData replaces the whole backing list and
 * forces a full rebind. onBindViewHolder reads the string at the row's position and wires that
 * row's click to pass the same string to the listener.
 */
package com.briretix.student.lib.clazz.qa.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretix.student.lib.R

class SearchHistoryAdapter:RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>(){

    private val mData = ArrayList<String>()
    fun setData(data:List<String>){
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()

    }
    /**
     * Returns the backing list itself behind a read-only type, so what callers see changes with
     * every later setData call.
     */
    fun getData():List<String>{
        return  mData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_search,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mData[position]
        holder.loadData(itemData)
        // The listener field is read when the tap happens rather than at bind time, so a listener
        // assigned after the rows were bound still receives their clicks.
        holder.itemView.setOnClickListener {
            if(mItemClickListener != null){
                mItemClickListener?.onItemClick(it,itemData)
            }
        }
    }

    class  ViewHolder( view:View):RecyclerView.ViewHolder(view){
        var mTvContent : TextView? = null

        init {
            mTvContent = view.findViewById(R.id.tv_history_content)
        }
        fun loadData(content:String){
            mTvContent?.text = content
        }
    }

    var mItemClickListener : OnItemClickListener?=null

    interface  OnItemClickListener{
        fun onItemClick(v:View,content:String)
    }
}
