/*
 * The adapter keeps one list of dimension objects and writes each chosen rating name and its score
 * straight into those objects, so the data, not the row views, holds the state. setItems appends
 * to what is already held, so replacing the list needs clearItems first. mergeWebTemplateRatings
 * fills choices in from a page's JSON, and getEvaluateTemplateList reads them back out. Every bind
 * rebuilds a row's views, and a tap re-rates the item and rebinds only that row. The emptiness and
 * finished checks all treat a null or empty rating name as unrated.
 */
package cn.briretix.yxt.homework.evaluate

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.http.api.response.GetTemplateResp
import org.json.JSONArray
import org.json.JSONObject

/**
 * The template's dimensions, a row each: its name and the ratings to choose from. A dimension is
 * rated when a rating is chosen (a tap on the chosen one takes it back).
 */
class EvaluateTemplateAdapter(private val context: Context) : RecyclerView.Adapter<EvaluateTemplateAdapter.Holder>() {

    /**
     * Only references are held: choose changes the caller's dimension objects in place.
     */
    private val items = ArrayList<GetTemplateResp.TemplateDimensions>()

    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(data: List<GetTemplateResp.TemplateDimensions>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Also true for an empty list, since all() over no items is true.
     */
    fun isRatingsEmpty(): Boolean = items.all { it.getRatingName().isNullOrEmpty() }

    /**
     * indexOfFirst gives -1 when every dimension has a rating, so an empty list counts as finished
     * too.
     */
    fun isAllRatingsFinished(): Boolean = getFirstUnratedPosition() == -1

    fun getFirstUnratedPosition(): Int = items.indexOfFirst { it.getRatingName().isNullOrEmpty() }

    /** Takes the ratings the page sent ({ratingName, comment} by position or by name). */
    fun mergeWebTemplateRatings(ratings: JSONArray?) {
        ratings ?: return
        for (i in 0 until ratings.length()) {
            val rating = ratings.optJSONObject(i) ?: continue
            val name = rating.optString("name")
            // A non-empty name wins over position: an entry at index 2 named "Neatness" goes to
            // the dimension with that name wherever it sits. A missing name (optString gives "")
            // or an unknown one falls back to items[2], and with no item there the entry is
            // skipped.
            val target = items.firstOrNull { name.isNotEmpty() && it.getName() == name } ?: items.getOrNull(i) ?: continue
            // An empty or missing ratingName clears the choice, and choose then sets the score to
            // 0.
            choose(target, rating.optString("ratingName").takeIf { it.isNotEmpty() })
            // A missing comment comes back from optString as "", so it overwrites any comment the
            // dimension had.
            target.setComment(rating.optString("comment"))
        }
        // The whole list is rebound because any row may have changed.
        notifyDataSetChanged()
    }

    /** The dimensions with what was chosen: name, ratingName, comment, score. */
    fun getEvaluateTemplateList(): JSONArray {
        val list = JSONArray()
        for (item in items) {
            // Null fields go out as "", so the page always gets strings.
            list.put(JSONObject().put("name", item.getName() ?: "").put("ratingName", item.getRatingName() ?: "")
                .put("comment", item.getComment() ?: "").put("score", item.getScore().toDouble()))
        }
        return list
    }

    private fun choose(item: GetTemplateResp.TemplateDimensions, ratingName: String?) {
        item.setRatingName(ratingName)
        // The score is looked up by name among the dimension's ratings: with A=5 and B=3, choosing
        // "B" gives 3, while null or an unknown name gives 0.
        item.setScore(item.ratings?.firstOrNull { it.ratingName == ratingName }?.score ?: 0f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Recycled rows still hold the previous item's rating views, so they are cleared before
        // adding new ones.
        holder.row.removeAllViews()
        holder.row.addView(TextView(context).apply { text = item.getName(); setPadding(16, 16, 32, 16) })
        for (rating in item.ratings.orEmpty()) {
            holder.row.addView(TextView(context).apply {
                text = rating.ratingName
                gravity = Gravity.CENTER
                setPadding(24, 16, 24, 16)
                // on is fixed at bind time: a tap on the chosen rating clears it, a tap on any
                // other selects that one.
                val on = rating.ratingName == item.getRatingName()
                setBackgroundResource(if (on) R.drawable.evaluate_medal_selected else R.drawable.evaluate_medal_normal)
                setOnClickListener {
                    choose(item, if (on) null else rating.ratingName)
                    // bindingAdapterPosition is read at tap time, because the bound position can
                    // be stale by then.
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            })
        }
    }

    override fun getItemCount(): Int = items.size
}
