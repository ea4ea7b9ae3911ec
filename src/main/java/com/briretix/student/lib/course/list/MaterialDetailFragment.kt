/*
 * Shows one level of a material directory and reacts to taps on its rows. Arguments from
 * newInstance are read in onCreate. onViewCreated then picks a teacher/assistant or a student
 * adapter, registers observers on MaterialViewModel's LiveData, and calls loadData, which fills
 * the list. Tapping a directory row pushes another MaterialDetailFragment onto the back stack for
 * that child. Tapping a file row plays it and marks the screen for a reload in onResume. On
 * teacher rows, the more button opens a popup on pads or a SingleOperationDialog on phones,
 * offering progress, download, share and report actions.
 */
package com.briretix.student.lib.course.list

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.LoadingHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.dialog.SingleOperationDialog
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.base.share.classshare.ClassShareDialogFragment
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.bean.filecommon.FileType
import cn.briretix.yxt.http.model.event.PlayerListEvent
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.url.SingleUrlGetter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb
import com.briretix.student.lib.course.progress.ProgressFragment
import com.briretix.student.lib.util.file.FileUtil

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class MaterialDetailFragment : BaseWebViewFragment() {
    /**
     * Id of the directory shown here. It goes to getContent, collect, ProgressFragment and the
     * player list as the dirId.
     */
    var id: String? = null
    /**
     * Overwritten in onCreate. Bundle.getInt returns 0 when the key is absent, so this default
     * holds only when there are no arguments.
     */
    var mType: Int = TYPE_WK
    var mSlLayout: StateLayout? = null
    var mTAdapter: MaterialTeacherAdapter? = null
    var mSAdapter: MaterialStudentAdapter? = null
    /**
     * Set from getInt in onCreate, so it is non-null whenever arguments exist (0 if the key is
     * missing). It stays null only without arguments, and loadData then returns early.
     */
    var mGroupId: Int? = null
    /**
     * Latest list delivered by contentList. Row clicks and playCommonFile index into it by adapter
     * position, so it must match the adapter's data.
     */
    var fileCommons: MutableList<FileCommon>? = null
    var materialName: String? = null
    var popupWindow: PopupWindow? = null
    /**
     * Shared by every nested level: showDir forwards this value, not the child's id, so all pushed
     * instances keep the same root.
     */
    var rootDirId: String? = null
    /**
     * Set by playFile before the player opens. onResume consumes it, so the list is reloaded
     * exactly once on return.
     */
    var mNeedReFresh = false
    private var mShareCourse: TextView? = null
    /**
     * Forwarded to both adapters and to every nested instance created by showDir.
     */
    var mCanOperate = true


    private var mClassShareDialogFragment: ClassShareDialogFragment? = null

    /**
     * Created on first access. onViewCreated touches it before loadData, so the observers exist
     * before any request starts.
     */
    val mMaterialModel: MaterialViewModel by lazy { MaterialViewModel() }

    companion object {
        const val ARGS_ID = "ARGS_ID"
        const val ARGS_TYPE = "ARGS_TYPE"
        const val ARGS_NAME = "ARGS_NAME"
        const val ARGS_DESC = "ARGS_DESC"
        const val ARGS_GROUP_ID = "ARGS_GROUP_ID"
        const val ARGS_DIR_ID = "ARGS_DIR_ID"
        const val ARGS_OPERATE = "ARGS_OPERATE"

        const val TYPE_WK = 1
        const val TYPE_DIR = 2
        /**
         * Packs every argument read back in onCreate. showDir calls this with the child's myid as
         * id and the tapped row's count text as desc.
         */
        fun newInstance(
            id: String,
            name: String,
            type: Int,
            desc: String,
            groupId: Int,
            dirId: String,
            canOpera: Boolean = true
        ): Fragment {
            val fragment = MaterialDetailFragment()
            val bundle = Bundle()
            bundle.putString(ARGS_ID, id)
            bundle.putString(ARGS_NAME, name)
            bundle.putInt(ARGS_TYPE, type)
            bundle.putString(ARGS_DESC, desc)
            bundle.putInt(ARGS_GROUP_ID, groupId)
            bundle.putString(ARGS_DIR_ID, dirId)
            bundle.putBoolean(ARGS_OPERATE, canOpera)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Uses a ready Bundle as is; onCreate expects the ARGS_ keys above inside it.
         */
        fun newInstance(bundle: Bundle): Fragment {
            val fragment = MaterialDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Runs before the view exists, so these fields are ready for onViewCreated and
            // loadData.
            id = args.getString(ARGS_ID)
            mType = args.getInt(ARGS_TYPE)
            materialName = args.getString(ARGS_NAME)
            mGroupId = args.getInt(ARGS_GROUP_ID)
            rootDirId = args.getString(ARGS_DIR_ID)
            mCanOperate = args.getBoolean(ARGS_OPERATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_material_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // iv_back must exist in the layout. ll_back and the views below use ?. because
        // findViewById returns null when a layout lacks them.
        view.findViewById<View>(R.id.iv_back).setOnClickListener { fragmentManager?.popBackStack() }
        view.findViewById<View>(R.id.ll_back)?.setOnClickListener { fragmentManager?.popBackStack() }
        val recyclerView = view.findViewById<View>(R.id.rv_material) as RecyclerView
        var gridLayoutManager: RecyclerView.LayoutManager? = null
        gridLayoutManager = LinearLayoutManager(view.context)
        // Pads used by teachers or assistants get a 4-column grid. Every other case keeps the
        // single-column list created just above.
        if (DeviceUtil.isPad() && (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant())) {
            gridLayoutManager = GridLayoutManager(view.context, 4)
        }
        // Student styling only: rounded background on pads, white background with the description
        // hidden on phones.
        if (!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()) {
            if (DeviceUtil.isPad()) {
                view.findViewById<View>(R.id.cl_list)?.setBackgroundResource(R.drawable.bg_radiuds_left_top_white)
            } else {
                view.findViewById<View>(R.id.cl_list)?.setBackgroundColor(view.resources.getColor(R.color.white))
                view.findViewById<View>(R.id.tv_desc)?.visibility = View.GONE
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        // Students get an order toggle. The old isSelected value picks the new state: false
        // switches to a reversed vertical layout labelled desc, true restores the normal order
        // labelled asc.
        if (!(LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant())) {
            view.findViewById<View>(R.id.ll_order)?.visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_order)?.setOnClickListener {
                val isSelect = it.isSelected
                it.isSelected = !isSelect
                view.findViewById<View>(R.id.iv_collect)?.isSelected = !isSelect
                var layoutManager = when (isSelect) {
                    false -> {
                        view.findViewById<TextView>(R.id.tv_collect)?.text =
                            view.context.getString(
                                R.string.desc
                            )
                        val linearLayoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, true)
                        linearLayoutManager.stackFromEnd = true
                        recyclerView.layoutManager = linearLayoutManager
                        linearLayoutManager
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.tv_collect)?.text =
                            view.context.getString(
                                R.string.asc
                            )
                        LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
                    }
                }
                recyclerView.layoutManager = layoutManager
            }
        }
        // Exactly one adapter is created, so every later ?. call on mTAdapter or mSAdapter reaches
        // only the active one.
        if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
            mTAdapter = MaterialTeacherAdapter(mutableListOf(), mType)
            recyclerView.adapter = mTAdapter
        } else {
            mSAdapter = MaterialStudentAdapter(mutableListOf(), mType)
            recyclerView.adapter = mSAdapter
        }
        mSAdapter?.canOpera = mCanOperate
        mTAdapter?.canOpera = mCanOperate
        // Directories open a nested instance through showDir; all other types go through playFile.
        // A null list or entry makes the tap do nothing.
        mTAdapter?.setOnItemClickListener { adapter, view, position ->
            val fileCommon = this.fileCommons?.get(position)
            if (fileCommon != null) {
                if (FileType.isDir(fileCommon.type)) {
                    showDir(view, fileCommon)
                } else {
                    playFile(fileCommon)
                }
            }
        }

        mSAdapter?.setOnItemClickListener { adapter, view, position ->
            val fileCommon = this.fileCommons?.get(position)
            if (fileCommon != null) {
                if (FileType.isDir(fileCommon.type)) {
                    showDir(view, fileCommon)
                } else {
                    playFile(fileCommon)
                }
            }
        }

        view.findViewById<TextView>(R.id.tv_title).text = materialName
        // Teachers react only to the more button. Students react to the collect and download
        // icons.
        mTAdapter?.addChildClickViewIds(R.id.rl_more)
        mSAdapter?.addChildClickViewIds(R.id.iv_collect, R.id.iv_download)
        mSAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Reads the adapter's own data, which the contentList observer sets to the same
                // list as fileCommons.
                val materialDetail: FileCommon? = mSAdapter?.data?.get(position)
                materialDetail?.let {
                    when (view.id) {
                        R.id.iv_download -> {
                            FileUtil.downLoadFile(
                                view.context, materialDetail.name,
                                materialDetail.location, materialDetail.locationPath
                            )
                        }
                        else -> {
                            val isSelect = view.isSelected
                            // An unselected icon sends collect. On success it marks the item,
                            // selects the icon and stores the returned _id as favId. Cancelling
                            // needs that favId; when favId is empty the tap does nothing.
                            if (!isSelect) {
                                mMaterialModel.collect(rootDirId!!, id!!, it.myid, it.originFileCommonId)
                                    .observe(viewLifecycleOwner) {
                                        materialDetail.setCollect(!isSelect)
                                        view.isSelected = !isSelect
                                        materialDetail.favId = it._id
                                        ToastUtil.showToastDialog(
                                            view.context,
                                            R.string.collection_succ
                                        )
                                    }
                            } else if (!TextUtils.isEmpty(materialDetail.favId)) {
                                mMaterialModel.cancelCollect(materialDetail.favId ?: "")
                                    .observe(viewLifecycleOwner) {
                                        materialDetail.setCollect(!isSelect)
                                        view.isSelected = !isSelect
                                        ToastUtil.showToastDialog(
                                            view.context,
                                            R.string.can_collection_succ
                                        )
                                    }
                            }
                        }
                    }
                }
            }
        })
        mTAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val materialDetail: FileCommon? = mTAdapter?.data?.get(position)
                if (materialDetail != null) {
                    // Pads show the popup anchored to the row's parent view. Phones show a dialog
                    // built from the same share and download rules as the popup.
                    if (DeviceUtil.isPad()) {
                        showPopWindow((view.parent as ViewGroup), materialDetail)
                    } else {
                        // Download is offered only when the org setting allows teacher downloads,
                        // FileUtil accepts the file and the item does not disable downloading.
                        val downLoad =
                                (OrgSettingUtil.getInstance().enableTeacherDownload()
                                        && FileUtil.isCanDownload(materialDetail)
                                        && !materialDetail.isDisableDownload)
                        SingleOperationDialog(
                                view.context,
                                isShowShare(materialDetail),
                                R.string.general_progress,
                                R.drawable.ic_progress,
                                false,
                                R.string.commonui_download,
                                R.drawable.download_10bea0,
                                downLoad
                        ).apply {
                            setLocationAndHeight(154)
                            this.operation = object : SingleOperationDialog.SingleOperationAdapter() {
                                override fun operation() {
                                    showProgressFragment(materialDetail)
                                }

                                override fun download() {
                                    FileUtil.downLoadFile(
                                            view.context, materialDetail.name,
                                            materialDetail.location, materialDetail.locationPath
                                    )
                                }

                                override fun share() {
                                    showShareFragment(materialDetail)
                                }
                            }
                        }
                    }
                }
            }
        })



        // Teachers and assistants see no divider; INVISIBLE keeps its space in the layout.
        if (LoginRespUtil.isAssistant() || LoginRespUtil.isTeacherOrAssistant()) {
            val divider = view.findViewById<View>(R.id.divider)
            divider?.visibility = View.INVISIBLE
        }
        mSlLayout = view.findViewById(R.id.sl_error)
        mSlLayout?.setEmptyImage(R.drawable.bg_empty_homework)
        // Adapter data and fileCommons are replaced together, so position lookups in the click
        // listeners stay aligned.
        mMaterialModel.contentList.observe(viewLifecycleOwner) {
            mSAdapter?.setNewInstance(it)
            mTAdapter?.setNewInstance(it)
            fileCommons = it
        }
        // Maps handler states to StateLayout views; any other handle type leaves the current view
        // unchanged.
        mMaterialModel.mErrorHandler.observe(viewLifecycleOwner) {
            when (it) {
                is LoadingHandle -> {
                    mSlLayout?.showLoading()
                }
                is EmptyHandle -> {
                    mSlLayout?.showEmpty(it.msg)
                }
                is ContentHandle -> {
                    mSlLayout?.showContent()
                }
                else -> {
                }
            }
        }
        // For nested levels, desc is the count text copied from the tapped row in showDir.
        val arguments = arguments
        if (arguments != null) {
            val desc = arguments.getString(ARGS_DESC)
            if (desc != null) {
                view.findViewById<TextView>(R.id.tv_desc)?.text = desc
            }
        }
        // Called last, after both observers are registered, so the first results and loading
        // states are shown.
        loadData()
    }

    /**
     * Builds the pad action popup. Each entry's visibility is set first, then the popup is
     * measured and placed next to the anchor view.
     */
    private fun showPopWindow(view: View, materialDeatil: FileCommon) {
        val popView = LayoutInflater.from(context).inflate(R.layout.pop_material_function, null)
        mShareCourse = popView.findViewById<View>(R.id.share_course) as TextView
        manageShare(popView, materialDeatil)
        popView.findViewById<View>(R.id.tv_progress).setOnClickListener {
            popupWindow?.dismiss()
            showProgressFragment(materialDeatil)

        }
        // The report entry appears only for aiStatus 2. Its click listener is still attached, but
        // a GONE view cannot be tapped.
        if (materialDeatil.aiStatus == 2) {
            popView.findViewById<View>(R.id.tv_reporter).visibility = View.VISIBLE
        }
        if (OrgSettingUtil.getInstance().enableTeacherDownload() && FileUtil.isCanDownload(materialDeatil) && !materialDeatil.isDisableDownload) {
            popView.findViewById<View>(R.id.tv_download).visibility = View.VISIBLE
        }
        popView.findViewById<View>(R.id.tv_reporter).setOnClickListener {
            popupWindow?.dismiss()
            // The report URL is built from the file's myid and the group id as text, then shown in
            // a TTestReportDialogWeb.
            val reporterUrl = SingleUrlGetter.aiReporter(mContext, materialDeatil.myid, "$mGroupId")
            TTestReportDialogWeb(activity, reporterUrl, true).show()
        }
        popView.findViewById<View>(R.id.tv_download).setOnClickListener {
            popupWindow?.dismiss()
            FileUtil.downLoadFile(
                context, materialDeatil.name,
                materialDeatil.location, materialDeatil.locationPath
            )
        }

        // Every action dismisses this popupWindow first. The field always holds the popup most
        // recently built.
        popupWindow = PopupWindow().apply {
            this.contentView = popView
        }
        popupWindow?.isOutsideTouchable = true
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Measures with unspecified sizes so measuredWidth and measuredHeight hold the popup's
        // natural size before it is shown.
        popView.measure(0, 0)
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // If the space from the anchor's top to the screen bottom exceeds the popup height, the
        // popup's top aligns with the anchor's top and its right edge with the anchor's right
        // edge. Otherwise it opens upward, shifted by 44dp. Example: screen 2000, anchor y 1800,
        // popup 300 tall; 200 < 300, so y = 1800 - 300 + 44dp.
        if (ScreenUtils.getScreenHeight(context) - location[1] > popView.measuredHeight) {
            popupWindow?.showAtLocation(
                view,
                Gravity.TOP or Gravity.START,
                location[0] - popView.measuredWidth + view.width,
                location[1]
            )
        } else {
            popupWindow?.showAtLocation(
                view,
                Gravity.TOP or Gravity.START,
                location[0] - popView.measuredWidth + ViewUtil.dp2px(context, 44f),
                location[1] - popView.measuredHeight + ViewUtil.dp2px(
                    context, 44f
                )
            )
        }
    }

    /**
     * Returns false whenever the org disables teacher or assistant sharing. Types 3 and 4 share
     * unless subType is 2. Types 2, 20 and 10 share only with status 1. Any other type gets false;
     * for example, type 20 with status 0 gives false.
     */
    private fun isShowShare(materialDeatil: FileCommon): Boolean {
        var isShow = OrgSettingUtil.getInstance().enableTeacherOrAssistantShareCourse()
        if (!isShow) {
            return isShow
        }
        if (3 == materialDeatil.type || 4 == materialDeatil.type) {
            isShow = materialDeatil.subType != 2
        } else {
            isShow = (2 == materialDeatil.type || 20 == materialDeatil.type || 10 == materialDeatil.type) &&
                    materialDeatil.status == 1
        }
        return isShow
    }

    /**
     * Sets the share entry's visibility from isShowShare. The click dismisses the popup and opens
     * the share dialog.
     */
    private fun manageShare(popView: View, materialDeatil: FileCommon) {
        if (isShowShare(materialDeatil)) {
            popView.findViewById<View>(R.id.share_course).visibility = View.VISIBLE
        } else {
            popView.findViewById<View>(R.id.share_course).visibility = View.GONE
        }
        popView.findViewById<View>(R.id.share_course).setOnClickListener {
            popupWindow?.dismiss()
            showShareFragment(materialDeatil)
        }
    }

    /**
     * Keeps the dialog in a field and shows it on the parent fragment manager with a fixed tag.
     */
    private fun showShareFragment(materialDeatil: FileCommon) {
        //展示分享弹窗
        mClassShareDialogFragment = ClassShareDialogFragment.getInstance(materialDeatil)
        mClassShareDialogFragment?.show(parentFragmentManager, "teaching_material")
    }

    /**
     * The container is fl_container on pads and cl_container on phones. If no fragment is found
     * there, the method returns without navigating. Otherwise ProgressFragment receives the file's
     * myid, name and _id plus the group and directory ids.
     */
    private fun showProgressFragment(materialDeatil: FileCommon) {
        if (DeviceUtil.isPad()) {
            val containerFragment = fragmentManager?.findFragmentById(R.id.fl_container) ?: return
            // 此时：跳转到child页面
            FragmentUtils.addBack(
                    requireFragmentManager(),
                    R.id.fl_container,
                    ProgressFragment.newInstance(
                            materialDeatil.myid,
                            materialDeatil.name,
                            mGroupId!!,
                            id!!,
                            materialDeatil._id
                    ),
                    containerFragment
            )
        } else {
            val containerFragment = fragmentManager?.findFragmentById(R.id.cl_container) ?: return
            // 此时：跳转到child页面
            FragmentUtils.addBack(
                    requireFragmentManager(),
                    R.id.cl_container,
                    ProgressFragment.newInstance(
                            materialDeatil.myid,
                            materialDeatil.name,
                            mGroupId!!,
                            id!!,
                            materialDeatil._id
                    ),
                    containerFragment
            )
        }
    }

    /**
     * The tapped row's trimmed count text becomes the child's description. The child gets the
     * row's myid as its id while keeping mType, the group, rootDirId and mCanOperate.
     */
    private fun showDir(view: View, fileCommon: FileCommon) {
        if (DeviceUtil.isPad()) {
            val count = view.findViewById<TextView>(R.id.tv_count_duration).text.toString().trim()
            val containerFragment = fragmentManager?.findFragmentById(R.id.fl_container) ?: return
            // 此时：跳转到child页面
            FragmentUtils.addBack(
                    requireFragmentManager(),
                    R.id.fl_container,
                    newInstance(
                            fileCommon.myid,
                            fileCommon.name,
                            mType,
                            count,
                            mGroupId!!,
                            rootDirId!!,
                            mCanOperate
                    ),
                    containerFragment
            )

        } else {
            val count = view.findViewById<TextView>(R.id.tv_count_duration).text.toString().trim()

            val containerFragment = fragmentManager?.findFragmentById(R.id.cl_container) ?: return
            // 此时：跳转到child页面
            FragmentUtils.addBack(
                    requireFragmentManager(),
                    R.id.cl_container,
                    newInstance(
                            fileCommon.myid,
                            fileCommon.name,
                            mType,
                            count,
                            mGroupId!!,
                            rootDirId!!,
                            mCanOperate
                    ),
                    containerFragment
            )
        }
    }

    /**
     * Reloads once after playFile set the flag, then clears it so later resumes skip the reload.
     */
    override fun onResume() {
        super.onResume()
        if (mNeedReFresh) {
            loadData()
            mNeedReFresh = false
        }
    }


    /**
     * Files that fail the model's validity check are ignored. Otherwise the refresh flag is set
     * before MiniBook or common playback starts.
     */
    private fun playFile(fileCommon: FileCommon) {
        if (!mMaterialModel.isFileValidaty(fileCommon)) return
        mNeedReFresh = true
        if (fileCommon.isMiniBook) {
            mMaterialModel.playMiniBook(requireContext(), id, fileCommon)
        } else {
            playCommonFile(fileCommon)
        }
    }


    /**
     * Builds a playlist of every file in the current list that is neither a directory nor a
     * MiniBook, and computes the tapped file's position in it. Example: list [dir D, A, MiniBook
     * M, B] with B tapped gives array [A, B] and index 1. If the tapped file is not in the list,
     * the index is 0.
     */
    private fun playCommonFile(fileCommon: FileCommon) {

        val intent = Intent()
        val dirId = id
        val jsonArray = JSONArray()
        val list = mutableListOf<JSONObject>()
        var currentObject: JSONObject? = null
        fileCommons?.forEach {
            if (!it.isMiniBook && FileType.isNotDir(it.type)) {
                val jsonObject = JSONObject()
                jsonObject.put("fileId", it.myid)
                if (!TextUtils.isEmpty(dirId)) {
                    jsonObject.put("dirId", dirId)
                }
                jsonObject.put("lastProgress", it.lastProgress)
                jsonObject.put("type", 1)
                jsonObject.put("title", it.name)
                jsonObject.put("progress", it.progress)
                jsonArray.put(jsonObject)
                list.add(jsonObject)
                if (fileCommon.myid == it.myid) {
                    currentObject = jsonObject
                }
            }
        }
        val index = if (currentObject != null) list.indexOf(currentObject) else 0


        // The JSON text is URL-encoded as UTF-8. If the encoding fails, an empty string is posted
        // instead.
        val encodedJson = try {
            URLEncoder.encode(jsonArray.toString(), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
        // Posted sticky, so it stays available to subscribers registered after the player starts.
        // The index and local flag travel in the intent.
        EventBus.getDefault().postSticky(PlayerListEvent(encodedJson))
        intent.putExtra("p403index", index)
        intent.putExtra("P403_LOCAL", true)
        WebWrapperUtil.startP403Player(mContext, intent)
    }


    /**
     * Needs id, rootDirId and mGroupId; if any is null nothing loads. Otherwise it shows loading,
     * then requests content with COURSE_INIT and true.
     */
    private fun loadData() {
        if (id == null || rootDirId == null || mGroupId == null) {
            return
        }
        mMaterialModel.showLoading()
        mMaterialModel.getContent(MaterialViewModel.COURSE_INIT, id, rootDirId, mGroupId!!, true)
    }
}
