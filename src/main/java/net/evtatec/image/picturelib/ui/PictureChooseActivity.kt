/*
 * Lets the user pick images from the device, grouped by album, and hands the chosen file paths
 * back to the caller. onCreate reads the maximum count, orientation and a JSON filter list from
 * the Intent. It then builds the picture grid and the album list, asks for permission to read
 * images, and observes the view model's LiveData, which pushes loaded pictures and albums into the
 * two adapters. The selection itself lives in MediaFileSelectAdapter. Data for the preview screen
 * travels through DataHolder under the key "data", in both directions. The final result is a
 * string list stored under "picture_choose_list".
 */
package net.evtatec.image.picturelib.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.briretix.plogger.upime.UpimeLog
import net.evtatec.image.picturelib.DataHolder
import net.evtatec.image.picturelib.R
import net.evtatec.image.picturelib.adapter.GalleryListAdapter
import net.evtatec.image.picturelib.adapter.MediaFileSelectAdapter
import net.evtatec.image.picturelib.databinding.ActivityPictureChooseNewBinding
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.model.PicturePreviewModel
import net.evtatec.image.picturelib.model.PreviewReturnData
import net.evtatec.image.picturelib.utils.Utils
import net.evtatec.image.picturelib.viewmodel.MediaFileChooseViewModel
import org.json.JSONArray
import org.json.JSONException

class PictureChooseActivity : NewBaseActivity()  {
    private lateinit var binding: ActivityPictureChooseNewBinding
    private lateinit var viewModel: MediaFileChooseViewModel

    private var mediaFileSelectAdapter: MediaFileSelectAdapter? = null
    private var galleryListAdapter: GalleryListAdapter? = null

    // 直接从Intent中传过来的参数
    private var orientation: Int? = null
    /**
     * Passed to the preview screen as the "isPad" extra.
     */
    var isPad: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPictureChooseNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[MediaFileChooseViewModel::class.java]

        // Starts as the "recent" label string, so the current path has a value before any album is
        // picked.
        viewModel.currentGalleryPath = getString(R.string.picchoose_recent_project)

        initIntentData()
        initView()
        // The observers are attached after the permission request. LiveData delivers the latest
        // value once the activity is started, so a result that arrives early is still shown.
        requestPermission()
        observerLiveData()
    }

    private fun initIntentData() {
        intent?.let { intent ->
            setMaxPictureCount(intent.getIntExtra("max_picture_count", 1))

            // Stays null when the Intent has no "orientation" extra.
            orientation = if (intent.hasExtra("orientation")) intent.getIntExtra("orientation", 0) else null
            if(orientation != null) requestedOrientation = orientation!!

            // Must be a JSON array of strings. For example, a two-item array becomes a two-item
            // filterList, and an empty or missing extra leaves the view model's filter untouched.
            val types = intent.getStringExtra("picture_filter_type")
            if(TextUtils.isEmpty(types).not()) {
                val filterList = ArrayList<String>()

                try {
                    val array = JSONArray(types)
                    for (i in 0 until array.length()) {
                        filterList.add(array.getString(i))
                    }
                    viewModel.filterPictureList = filterList

                } catch (e: JSONException) {
                    UpimeLog.e(TAG, "JSONException: $e")
                    // Malformed JSON is logged and then rethrown, which ends the activity's
                    // creation with an exception.
                    throw RuntimeException(e)
                }
            }
        }
    }

    private fun initView() {
        binding.titleBar.rlBack.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.titleBar.llTitle.setOnClickListener {
            // Tapping the title shows or hides the album list overlay.
            if(binding.llAlbumListArea.visibility == View.VISIBLE) {
                binding.llAlbumListArea.visibility = View.GONE
            } else {
                binding.llAlbumListArea.visibility = View.VISIBLE
            }
        }

        binding.btnCompleted.setOnClickListener {
            UpimeLog.i(TAG, "Click completed button.")
            // Does nothing if the adapter has not been created.
            mediaFileSelectAdapter?.let {
                onCompleted(it.mediaSelectedList)
            }
        }

        binding.llAlbumListArea.setOnClickListener {
            binding.llAlbumListArea.visibility = View.GONE
        }

        binding.btnPreview.setOnClickListener {
            mediaFileSelectAdapter?.let {
                // Previews only the selected items: the selected list serves as both the displayed
                // data and the selection. Viewing starts at index 0, and isClickPreview stops
                // anything from being prepended.
                gotoPreviewActivity(it.mediaSelectedList, it.mediaSelectedList, 0, isClickPreview = true)
            }
        }

        // Uses the fixed span count of 4 from getSpanCount.
        binding.rvGridList.layoutManager = GridLayoutManager(this, this.getSpanCount())
        // The adapter enforces the maximum count. Going over the limit or over the size only
        // triggers the logging callbacks below.
        mediaFileSelectAdapter = MediaFileSelectAdapter(this, this.getMaxPictureCount())
        binding.rvGridList.adapter = mediaFileSelectAdapter
        mediaFileSelectAdapter?.onPreview = { position: Int -> onPreview(position) }
        mediaFileSelectAdapter?.onSelected = { selected: List<PictureDataModel> -> onMediaSelected(selected) }
        mediaFileSelectAdapter?.onOverLimit = { UpimeLog.i(TAG, "Selected pictures over limit.") }
        mediaFileSelectAdapter?.onOverSize = { UpimeLog.i(TAG, "Selected picture over size.") }

        binding.rvAlbumList.layoutManager = LinearLayoutManager(this)
        galleryListAdapter = GalleryListAdapter(this)
        binding.rvAlbumList.adapter = galleryListAdapter
        galleryListAdapter?.onSelected = { position: Int -> onGallerySelected(position) }
    }

    /**
     * 进入图片预览界面
     * @param pos
     */
    internal fun onPreview(pos: Int) {
        mediaFileSelectAdapter?.let {
            gotoPreviewActivity(it.data, it.mediaSelectedList, pos)
        }
    }

    /**
     * picData is copied into mPicList, so inserting items never changes the adapter's own list.
     */
    private fun gotoPreviewActivity(picData: List<PictureDataModel>, selectList: List<PictureDataModel>, pos: Int, isClickPreview: Boolean = false) {
        val mPicList: MutableList<PictureDataModel> = ArrayList()
        mPicList.addAll(picData)

        // 非点击预览时，把不在当前列表中的已选图片放到最前面
        var nowPos = 0
        // Selected items are walked in reverse and inserted at index 0, so they end up at the
        // front in their original order. Example: the grid holds [A,B,C] and the selection is
        // [X,B,Y]. Y goes in first, then X, giving [X,Y,A,B,C] with nowPos 2. Tapping B at pos 1
        // gives currentPosition 3, which is still B.
        if(isClickPreview.not()) selectList.reversed().forEach { pictureDataModel ->
            if(!isSamePicture(pictureDataModel.url, mPicList)) {
                mPicList.add(0, pictureDataModel)
                nowPos++
            }
        }

        var currentPosition = 0
        // A negative pos leaves the preview on its first item.
        if(pos >= 0) {
            currentPosition = pos + nowPos
        }

        val model = PicturePreviewModel(mPicList, selectList, currentPosition, this.getMaxPictureCount())
        // The model goes through DataHolder instead of Intent extras. The preview screen writes a
        // PreviewReturnData back under the same key, and startForResult reads it from there.
        DataHolder.getInstance().put("data", model)
        val intent = Intent(this, PicturePreviewActivity::class.java)
        intent.putExtra("isPad", isPad)
        startForResult.launch(intent)
    }

    private fun isSameGallery(galleryPath: String): Boolean {
        return galleryPath == viewModel.currentGalleryPath
    }

    /**
     * A linear scan that compares url strings exactly.
     */
    private fun isSamePicture(url: String, picData: List<PictureDataModel>): Boolean {
        for (pictureDataModel in picData) {
            if(url == pictureDataModel.url) {
                return true
            }
        }
        return false
    }

    internal fun onMediaSelected(selected: List<PictureDataModel>) {
        // Both buttons are enabled only when something is selected. With 3 selected, the label is
        // the finish string formatted with 3.
        binding.btnPreview.isEnabled = selected.isNotEmpty()
        binding.btnCompleted.isEnabled = selected.isNotEmpty()
        if(selected.isNotEmpty()) {
            binding.btnCompleted.text = getString(R.string.picchoose_finish_with_num, selected.size)
        }else {
            binding.btnCompleted.text = getString(R.string.picchoose_finish)
        }
    }

    internal fun onGallerySelected(position: Int) {
        binding.llAlbumListArea.visibility = View.GONE
        galleryListAdapter?.let {
            // The title shows the folder name taken from the album's path.
            binding.titleBar.tvTitle.text = Utils.folderName(it.data[position].mGalleryPath)

            viewModel.currentGalleryPath = it.data[position].mGalleryPath
            // A null bucketId is stored as an empty string.
            viewModel.currentBucketId = it.data[position].bucketId ?: ""

            // The first album entry stands for recent pictures, so it reloads through
            // getRecentlyPicture. Every other entry loads by its bucketId.
            if(position == 0) {
                viewModel.getRecentlyPicture(contentResolver)
            } else {
                viewModel.getPictureForGallery(contentResolver, it.data[position].bucketId)
            }
        }
    }

    private fun observerLiveData() {
        // 最新图片
        viewModel.recentPicturesLiveData.observe(this) {
            // Recent and album results both replace the grid contents and scroll back to the top.
            this.mediaFileSelectAdapter?.updateData(it)
            binding.rvGridList.scrollToPosition(0)
        }

        // 相册列表
        viewModel.galleryListLiveData.observe(this) {
            this.galleryListAdapter?.updateData(it)
        }

        // 相册图片
        viewModel.galleryPicturesListLiveData.observe(this) {
            this.mediaFileSelectAdapter?.updateData(it)
            binding.rvGridList.scrollToPosition(0)
        }

        // 错误
        viewModel.errorLiveData.observe(this) {
            // Every error shows the same toast. The emitted value is not used.
            Toast.makeText(this, R.string.ps_load_image_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestPermission() {
        val storagePermission = arrayOf("android.permission.READ_MEDIA_IMAGES")
        XXPermissions.with(this)
            .permission(storagePermission)
            .request(
                object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // Pictures load only when every requested permission is granted. A partial
                        // grant just shows the denial toast.
                        if (all) {
                            viewModel.getRecentlyPicture(contentResolver)
                        } else {
                            Toast
                                .makeText(
                                    applicationContext,
                                    R.string.permission_denied,
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        Toast
                            .makeText(
                                applicationContext,
                                R.string.permission_denied,
                                Toast.LENGTH_SHORT
                            )
                            .show()
                    }
                }
            )
    }

    private fun onCompleted(selectList: List<PictureDataModel>) {
        UpimeLog.i(TAG, "Select image completed. ${selectList.size}")
        val resultData = Intent()
        val pathList: ArrayList<String> = ArrayList()
        selectList.forEach {
            // A cropped version takes priority over the original URL. Each path is passed through
            // Utils.resolveToReadablePath before it is returned.
            val path = if(it.cropUrl != null) it.cropUrl!! else it.url
            val trustedPath = Utils.resolveToReadablePath(this, path)
            pathList.add(trustedPath)
            UpimeLog.i(TAG, "Select image completed. path: $trustedPath")
        }

        resultData.putStringArrayListExtra("picture_choose_list", pathList)
        // Finishes with RESULT_OK and the path list. This is reached from the Completed button and
        // from a preview screen that returns RESULT_OK.
        setResult(RESULT_OK, resultData)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks the result as cancelled before the default back handling finishes the
            // activity.
            setResult(RESULT_CANCELED)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is being
     * constructed. The Activity Result API requires this to happen before the activity is started.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // 在这里处理返回的 result
        if(result.resultCode == RESULT_OK) {
            // Acts only when the preview returns a non-null Intent. It expects DataHolder's "data"
            // entry to be a PreviewReturnData and completes with that selection.
            result.data?.let {
                val model: PreviewReturnData = DataHolder.getInstance().get("data") as PreviewReturnData
                onCompleted(model.pictureSelectedList)
            }
        } else if(result.resultCode == RESULT_CANCELED) {
            // On cancel, the selection made in the preview is copied back into the grid adapter
            // and the buttons. As above, this happens only when a result Intent is present.
            result.data?.let {
                val model: PreviewReturnData = DataHolder.getInstance().get("data") as PreviewReturnData

                mediaFileSelectAdapter?.updateSelectedList(model.pictureSelectedList)
                onMediaSelected(model.pictureSelectedList)

                // 更新图片的 crop Url
                mediaFileSelectAdapter?.let {
                    // Copies crop URLs onto grid items whose url matches, so a later onCompleted
                    // returns the cropped path. The nested loop compares every grid item with
                    // every crop entry.
                    for(pictureModel in it.data) {
                        for(cropPictureModel in model.cropList) {
                            if(pictureModel.url == cropPictureModel.url) {
                                pictureModel.cropUrl = cropPictureModel.cropUrl
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getSpanCount(): Int {
        return 4
    }
    /**
     * Does nothing, because the span count is fixed at 4.
     */
    override fun setSpanCount(value: Int) {}
}
