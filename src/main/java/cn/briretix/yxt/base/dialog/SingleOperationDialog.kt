/*
 * The phone's operation sheet of one row (a Q&A thread, a course task or material): a column of
 * actions at the bottom of the screen (reply, the row's own operation, share, quote, download,
 * delete, change of ask type) and cancel. The flags choose the rows; setLocationAndHeight places
 * the sheet and shows it; a tapped row closes the sheet and calls the matching method of
 * `operation` with the row's entity given to setOperation.
 */
package cn.briretix.yxt.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.base.R
import cn.briretix.yxt.http.model.QAListEntity

class SingleOperationDialog(
    context: Context,
    var isShare: Boolean,
    private val operationText: Int,
    private val operationIcon: Int,
    var isReply: Boolean,
    private val downloadText: Int,
    private val downloadIcon: Int,
    var isDownload: Boolean
) : Dialog(context) {

    constructor(context: Context, operationText: Int, operationIcon: Int) :
        this(context, false, operationText, operationIcon, false, 0, 0, false)

    var isQuote = false
    var isDelete = false
    private var updateAskType = false
    private var showOperation = true
    private var entity: QAListEntity? = null

    @JvmField
    var operation: SingleOperation? = null

    init {
        setContentView(R.layout.dialog_single_operation)
    }

    fun setUpdateAskType(enable: Boolean) {
        updateAskType = enable
    }

    fun hideOperationAndQuote() {
        showOperation = false
        isQuote = false
    }

    fun setOperation(operation: SingleOperation, entity: QAListEntity?) {
        this.operation = operation
        this.entity = entity
    }

    /** Places the sheet at the bottom, [y] pixels up, lays out the rows the flags choose, and shows it. */
    fun setLocationAndHeight(y: Int) {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.attributes = it.attributes.apply { this.y = y }
        }
        row(R.id.tv_single_reply, isReply) { entity?.let { reply(it) } }
        row(R.id.tv_single_operation, showOperation) { operation() }
        if (operationText != 0) {
            findViewById<TextView>(R.id.tv_single_operation).setText(operationText)
            findViewById<TextView>(R.id.tv_single_operation).setCompoundDrawablesWithIntrinsicBounds(operationIcon, 0, 0, 0)
        }
        row(R.id.tv_single_share, isShare) { share() }
        row(R.id.tv_single_quote, isQuote) { quote(entity) }
        row(R.id.tv_single_download, isDownload) { download() }
        if (downloadText != 0) {
            findViewById<TextView>(R.id.tv_single_download).setText(downloadText)
            findViewById<TextView>(R.id.tv_single_download).setCompoundDrawablesWithIntrinsicBounds(downloadIcon, 0, 0, 0)
        }
        row(R.id.tv_single_delete, isDelete) { delete(entity) }
        row(R.id.tv_single_update_ask_type, updateAskType) { updateAskType(entity) }
        findViewById<View>(R.id.tv_single_cancel).setOnClickListener { dismiss() }
        show()
    }

    private fun row(id: Int, shown: Boolean, action: SingleOperation.() -> Unit) {
        val view = findViewById<View>(id)
        view.visibility = if (shown) View.VISIBLE else View.GONE
        view.setOnClickListener {
            dismiss()
            operation?.action()
        }
    }

    interface SingleOperation {
        fun reply(qAListEntity: QAListEntity)
        fun delete(qAListEntity: QAListEntity?)
        fun updateAskType(qAListEntity: QAListEntity?)
        fun operation()
        fun share()
        fun quote(qAListEntity: QAListEntity?)
        fun download()
    }

    /** Does nothing for each action; a caller overrides the ones its sheet shows. */
    abstract class SingleOperationAdapter : SingleOperation {
        override fun reply(qAListEntity: QAListEntity) {}
        override fun delete(qAListEntity: QAListEntity?) {}
        override fun updateAskType(qAListEntity: QAListEntity?) {}
        override fun operation() {}
        override fun share() {}
        override fun quote(qAListEntity: QAListEntity?) {}
        override fun download() {}
    }
}
