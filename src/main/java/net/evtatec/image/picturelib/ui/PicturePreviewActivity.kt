/*
 * Shows a full-screen pager of pictures handed over through DataHolder, lets the user select or
 * deselect each one up to a limit and crop it with UCrop, then hands the selection and crop
 * results back through DataHolder before finishing. onCreate reads the shared model and sets
 * window cutout behaviour, then initView wires the pager, the horizontal selected-pictures strip
 * and the buttons. picData, pictureSelectedList, currentPosition and cropList are the state that
 * every handler reads and writes. The pager callback keeps currentPosition current, and select,
 * deselect and the crop result keep the strip adapter, the pager and the selection badge in step.
 */
package net.evtatec.image.picturelib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briretix.com.yalantis.ucrop.UCrop
import java.io.File
import net.evtatec.image.picturelib.DataHolder
import net.evtatec.image.picturelib.R
import net.evtatec.image.picturelib.adapter.PicturePreviewListAdapter
import net.evtatec.image.picturelib.databinding.ActivityPicturePreviewNewBinding
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.model.PicturePreviewModel
import net.evtatec.image.picturelib.model.PreviewReturnData
import net.evtatec.image.picturelib.utils.Utils

class PicturePreviewActivity : NewBaseActivity() {
    // picData 图片数据集合
    private var picData: MutableList<PictureDataModel> = arrayListOf()
    // pictureSelectedList  已选择图片数据集合
    private var pictureSelectedList: MutableList<PictureDataModel> = arrayListOf()
    // 当前预览图片的位置
    private var currentPosition: Int = 0
    // 预览Adapter
    private lateinit var picturePreviewAdapter: PicturePreviewListAdapter
    // 是否在pad上使用
    private var isPad: Boolean = false
    // 裁剪结果数据
    var cropList: MutableList<PictureDataModel> = arrayListOf()

    // binding
    private lateinit var binding: ActivityPicturePreviewNewBinding

    companion object {
        /**
         * The same key reads the PicturePreviewModel in initIntentData and later holds the
         * PreviewReturnData written by returnResult, so the caller finds the result where it left
         * the input.
         */
        const val INTENT_FLAG_DATA = "data"
        const val INTENT_FLAG_IS_PAD = "isPad"
    }

    /**
     * Handles the UCrop result only for RESULT_OK with non-null data, and applies the crop to the
     * picture at currentPosition when the result arrives.
     */
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val resultCode = result.resultCode
        if (resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val uri = data.getParcelableExtra<Uri>("output")
                val cropUrl = uri.toString().replaceFirst("file://", "", false)

                val pictureDataModel = picData[currentPosition]
                // indexOf matches by equality with the selected entries; -1 means the picture is
                // not selected, and then only cropList and the pager are updated.
                val index = pictureSelectedList.indexOf(pictureDataModel)

                // 已选
                if (index >= 0) {
                    pictureSelectedList[index].cropUrl = cropUrl
                    // 当前选中index刷新
                    picturePreviewAdapter.notifyItemChanged(index)
                }

                // 裁剪列表保存更新
                val cropIndex = getCroppedIndex(pictureDataModel.url)
                // cropList keeps one entry per original url, so cropping the same picture again
                // overwrites its cropUrl instead of adding a second entry.
                if (cropIndex >= 0) {
                    cropList[cropIndex].cropUrl = cropUrl
                } else {
                    cropList.add(PictureDataModel(pictureDataModel.url, cropUrl))
                }

                // 查看大图 刷新
                picData[currentPosition].cropUrl = cropUrl
                // Redraws the big-image page so it shows the cropped file instead of the original.
                binding.picturePreview.notifyItemChanged(currentPosition)
            }
        }
    }

    /**
     * Linear search of cropList by original url that returns the first matching index, or -1 for a
     * picture never cropped; the return inside the inline forEachIndexed exits this whole
     * function.
     */
    private fun getCroppedIndex(url: String): Int {
        cropList.forEachIndexed { index, pictureDataModel ->
            if (pictureDataModel.url == url) {
                return index
            }
        }
        return -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPicturePreviewNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before the isPad branch below and before initView, since both read the isPad,
        // picData and currentPosition values it fills in.
        initIntentData()
        // 判断是否为pad调用
        if (isPad) {
            // 布局不受窗口边界限制
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            // On a pad the content is drawn into the cutout area, using ALWAYS from API 30 and
            // SHORT_EDGES on API 28 and 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ (API level 30+)
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                window.attributes = lp
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+ (API level 28+)
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            }
        } else {
            // Off a pad the status-bar spacer is hidden and, from API 28, the window is kept out
            // of the cutout area.
            binding.llStatusBar.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+ (API level 28+)
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                window.attributes = lp
            }
        }

        initView()
    }

    /**
     * 初始化得到的数据
     */
    private fun initIntentData() {
        // The cast throws unless a PicturePreviewModel is stored under this key, so the caller
        // must put one there before starting this screen.
        val previewData = DataHolder.getInstance().get(INTENT_FLAG_DATA) as PicturePreviewModel
        isPad = intent?.getBooleanExtra(INTENT_FLAG_IS_PAD, false) ?: false
        // toMutableList makes new lists, so adds and removes here leave the caller's lists alone,
        // but the PictureDataModel objects are shared and cropUrl writes reach them.
        picData = previewData.picData.toMutableList()
        pictureSelectedList = previewData.pictureSelectedList.toMutableList()
        currentPosition = previewData.currentPosition
        // Sets the cap that handleSelectedStatus and select compare against.
        maxPictureCount = previewData.maxSelectCount
    }

    /**
     * 主要逻辑方法
     */
    private fun initView() {
        // 设置当前选择状态
        handleSelectedStatus()

        // Sets the Done button's enabled state and count before any interaction.
        onPictureSelected(pictureSelectedList)
        // 刷新已选列表
        // 设置Adapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvPictureList.layoutManager = linearLayoutManager
        picturePreviewAdapter = PicturePreviewListAdapter(this)
        binding.rvPictureList.adapter = picturePreviewAdapter
        picturePreviewAdapter.updateData(pictureSelectedList)
        // Maps a tapped strip index back to picData by equality and jumps the pager there; a
        // picture not found in picData is ignored.
        picturePreviewAdapter.onItemClick = {
            val index = picData.indexOf(pictureSelectedList[it])
            if (index >= 0) {
                binding.picturePreview.changeCurrentPage(index)
            }
        }
        // 是否显示已选列表
        if (pictureSelectedList.size > 0) {
            binding.rlPictureList.visibility = View.VISIBLE
        } else {
            binding.rlPictureList.visibility = View.GONE
        }

        // 返回按钮
        binding.rlBack.setOnClickListener {
            // The back arrow sends RESULT_CANCELED but still publishes the current selection and
            // crops.
            returnResult(true)
        }

        // 点击选择按钮
        binding.rlSelectArea.setOnClickListener {
            // 点击选择按钮
            if (pictureSelectedList.contains(picData[currentPosition])) {
                // 取消选中
                deselect()
            } else {
                // 选中
                select()
            }
            // After a select or deselect the strip is shown only while something is selected.
            if (pictureSelectedList.size > 0) {
                binding.rlPictureList.visibility = View.VISIBLE
            } else {
                binding.rlPictureList.visibility = View.GONE
            }
            onPictureSelected(pictureSelectedList)
        }

        // 裁剪按钮
        binding.btnCrop.setOnClickListener {
            val currentActivity: Context = this
            val destinationUri = Uri.fromFile(Utils.getCropPath(currentActivity))
            val pictureDataModel = picData[currentPosition]
            // A picture already cropped is cropped again from its last cropped file, not from the
            // original.
            var url: String? = pictureDataModel.cropUrl
            if (url == null) {
                url = pictureDataModel.url
            }

            val uri = if (Utils.isContentUri(url!!)
                || url.startsWith("file://")
                || url.startsWith("http://")
                || url.startsWith("https://")) {
                Uri.parse(url)
            } else {
                Uri.fromFile(File(url))
            }
            val uCrop = UCrop(uri).output(destinationUri)
            val intent = uCrop.getIntent(currentActivity)
            // The result comes back to startForResult above.
            startForResult.launch(intent)
        }

        // 点击完成按钮
        binding.btnCompleted.setOnClickListener {
            returnResult()
        }

        // 大图滚动监听
        binding.picturePreview.start(currentPosition, picData) { position ->
            currentPosition = position
            // 设置当前页状态
            handleSelectedStatus()
            // currentPosition is updated before handleSelectedStatus and the strip highlight,
            // because both read it.
            val pictureDataModel = picData[position]
            updateSelectedPosition(pictureDataModel)
        }

        // 点击任意地方，隐藏顶部
        binding.picturePreview.onClick = {
            // The pager's isSelected flag serves as the immersive state: true hides the title bar,
            // strip, bottom area and, on a pad, the spacer; false restores them, with the strip
            // shown only when something is selected.
            binding.picturePreview.isSelected = !binding.picturePreview.isSelected
            if (binding.picturePreview.isSelected) {
                binding.rlTitleBar.visibility = View.GONE
                binding.rlPictureList.visibility = View.GONE
                binding.rlBottomArea.visibility = View.GONE
                if (isPad) {
                    binding.llStatusBar.visibility = View.GONE
                }
            } else {
                binding.rlTitleBar.visibility = View.VISIBLE
                if (pictureSelectedList.size > 0) {
                    binding.rlPictureList.visibility = View.VISIBLE
                } else {
                    binding.rlPictureList.visibility = View.GONE
                }
                binding.rlBottomArea.visibility = View.VISIBLE
                if (isPad) {
                    binding.llStatusBar.visibility = View.VISIBLE
                }
            }
            toggleStatusBarVisibility(binding.picturePreview.isSelected)
        }
        // 根据当前图片，选中已选列表的对应元素
        val pictureDataModel = picData[currentPosition]
        // Highlights the first shown picture in the strip and sets crop visibility before any page
        // change fires.
        updateSelectedPosition(pictureDataModel)
    }

    /**
     * 切换状态栏显示和隐藏
     */
    private fun toggleStatusBarVisibility(isStatusBarVisible: Boolean) {
        // true means hide: the window goes fullscreen; false clears fullscreen and resets the
        // system UI flags.
        if (isStatusBarVisible) {
            // 隐藏状态栏
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            // 显示状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    /**
     * 根据当前预览图片更新已选列表选中状态和刷新列表
     */
    private fun updateSelectedPosition(pictureDataModel: PictureDataModel?) {
        // An index of -1 for an unselected picture clears the strip highlight, and the strip
        // scrolls only to a real index.
        val indexOf = pictureSelectedList.indexOf(pictureDataModel)
        picturePreviewAdapter.updateSelectedPosition(indexOf)
        if (indexOf >= 0) {
            binding.rvPictureList.scrollToPosition(indexOf)
        }

        // GIFs get no crop button.
        if (Utils.isGif(this, pictureDataModel?.url)) {
            binding.btnCrop.visibility = View.GONE
        } else {
            binding.btnCrop.visibility = View.VISIBLE
        }
    }
    /**
     * 处理当前选择状态
     */
    private fun handleSelectedStatus() {
        // Order matters: a selected picture always shows its badge even at the limit, and only
        // unselected pictures switch to the unable state, e.g. with a limit of 9 and 9 already
        // selected.
        if (pictureSelectedList.contains(picData[currentPosition])) {
            showSelectedStatus()
        } else if (pictureSelectedList.size >= maxPictureCount) {
            showUnableSelectStatus()
        } else {
            showUnselectedStatus()
        }
    }

    /**
     * 显示已选状态
     */
    private fun showSelectedStatus() {
        binding.ivUnselected.visibility = View.GONE
        binding.rlSelected.visibility = View.VISIBLE
        binding.ivUnableSelect.visibility = View.GONE
        // The badge shows the 1-based order in the selection, e.g. the third selected picture
        // shows 3.
        binding.tvCount.text = (pictureSelectedList.indexOf(picData[currentPosition]) + 1).toString()
    }

    /**
     * 显示未选状态
     */
    private fun showUnselectedStatus() {
        binding.ivUnselected.visibility = View.VISIBLE
        binding.rlSelected.visibility = View.GONE
        binding.ivUnableSelect.visibility = View.GONE
    }

    /**
     * 显示不可选择状态
     */
    private fun showUnableSelectStatus() {
        binding.ivUnableSelect.visibility = View.VISIBLE
        binding.ivUnselected.visibility = View.GONE
        binding.rlSelected.visibility = View.GONE
    }

    /**
     * 执行选择逻辑方法
     */
    private fun select() {
        // At the limit nothing is added and onOverLimit handles the feedback.
        if (pictureSelectedList.size >= maxPictureCount) {
            onOverLimit()
            return
        }

        //图片大小限制为20M
        val picLength = File(picData[currentPosition].url).length()
        // length() is in bytes, so the cap is 20 × 1024 × 1024 = 20,971,520 bytes; a larger file
        // goes to onOverSize and is not added.
        if (picLength > 20 * 1024 * 1024) {
            onOverSize()
            return
        }

        // The picture is appended, so its new strip row is the last index, which is then
        // highlighted.
        pictureSelectedList.add(picData[currentPosition])
        picturePreviewAdapter.notifyItemInserted(pictureSelectedList.size - 1)
        picturePreviewAdapter.updateSelectedPosition(pictureSelectedList.size - 1)
        showSelectedStatus()
    }

    /**
     * 取消选中逻辑方法
     */
    private fun deselect() {
        // The position is read before the removal, while the picture can still be found in the
        // list; rows from that position onward are then rebound and the highlight is cleared.
        val position = pictureSelectedList.indexOf(picData[currentPosition])
        picturePreviewAdapter.notifyItemRemoved(position)
        pictureSelectedList.remove(picData[currentPosition])
        picturePreviewAdapter.updateSelectedPosition(-1)
        // 刷新已选列表
        picturePreviewAdapter.notifyItemRangeChanged(position, pictureSelectedList.size)
        showUnselectedStatus()
    }

    private fun onPictureSelected(resultPictures: List<PictureDataModel>) {
        // Done is enabled only for a non-empty selection and then shows the count, e.g. 3 selected
        // gives the counted finish text with 3.
        binding.btnCompleted.isEnabled = resultPictures.isNotEmpty()
        if (resultPictures.isNotEmpty()) {
            binding.btnCompleted.text = getString(
                R.string.picchoose_finish_with_num,
                resultPictures.size
            )
        } else {
            binding.btnCompleted.text = getString(R.string.picchoose_finish)
        }
    }

    /**
     * 返回结果逻辑
     */
    private fun returnResult(isCancel: Boolean = false) {
        // Both lists are handed over as they are, so the caller receives this screen's own list
        // objects.
        val previewReturnData = PreviewReturnData(pictureSelectedList, cropList)
        DataHolder.getInstance().put(INTENT_FLAG_DATA, previewReturnData)
        // 结果回调
        setResult(if (isCancel) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent())
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        returnResult(true)
    }
}
