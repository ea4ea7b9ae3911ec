package cn.briretix.yxt.homework.evaluate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.R
import java.io.File

/**
 * The evaluation's comment (written into the activity's ss_something) and its images: paths under
 * the annotation root, or picked ones that come back to onProcessResult.
 */
class EvaluateCommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val mComment: EditText
    private val mImageCount: TextView
    private var mActivity: CheckHomeWorkActivity? = null
    private val images = ArrayList<String>()

    /** The evaluation's images, null when there are none. */
    val localImage: List<String>?
        get() = if (images.isEmpty()) null else ArrayList(images)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.homework_widget_evaluate_comment_view, this)
        mComment = findViewById(R.id.et_evaluate_comment)
        mImageCount = findViewById(R.id.tv_evaluate_images)
        mComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mActivity?.ss_something = s?.toString() ?: ""
            }
        })
    }

    fun setActivity(activity: CheckHomeWorkActivity) {
        mActivity = activity
    }

    /** Shows a comment and images; relative image paths lie under rootPath. */
    fun init(comment: String?, imagePaths: List<String>?, rootPath: String?) {
        mComment.setText(comment ?: "")
        images.clear()
        imagePaths?.forEach { path ->
            if (path.isNotBlank()) {
                images.add(if (File(path).isAbsolute || rootPath.isNullOrBlank()) path else File(rootPath, path).path)
            }
        }
        showImages()
    }

    fun clearAll() {
        mComment.setText("")
        images.clear()
        showImages()
    }

    /** A picture picked for the evaluation (its path in the result's data). */
    fun onProcessResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val path = data?.data?.path ?: return
        if (resultCode == Activity.RESULT_OK) {
            images.add(path)
            showImages()
        }
    }

    private fun showImages() {
        mImageCount.text = context.getString(R.string.evaluate_image_count, images.size)
    }
}
