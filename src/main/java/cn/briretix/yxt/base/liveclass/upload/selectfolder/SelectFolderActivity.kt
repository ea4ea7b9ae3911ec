/*
 * The folder picker of the save dialog (UploadFileDialog routes here with the file's name): it
 * starts in the user's own files, lists the folders of the folder shown, opens one on a tap and
 * goes back up on back; confirming posts a SelectFolderEvent with the folder shown and closes.
 */
package cn.briretix.yxt.base.liveclass.upload.selectfolder

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.liveclass.upload.UploadFileDialog
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.FileDataCenterRequest
import cn.briretix.yxt.http.bean.FileDataCenterBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * ARouter finds this screen by this path string, so a caller has to give it exactly.
 */
@Route(path = "/common/base/src/main/java/cn/briretix/yxt/base/liveclass/upload/selectfolder/SelectFolderActivity")
class SelectFolderActivity : BaseActivity() {
    /** The folders opened from the user's own files down to the one shown, as (id, name). */
    private val path = ArrayList<Pair<String?, String?>>()
    /**
     * The folder rows listed now. A list position indexes into it, so it is replaced together with
     * the adapter's names.
     */
    private var folders: List<FileDataCenterBean> = emptyList()
    /**
     * The running load. It is cancelled when a new one starts, so a slow earlier answer cannot
     * overwrite the folder shown now.
     */
    private var loading: Job? = null
    private lateinit var title: TextView
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_folder)
        title = findViewById(R.id.select_folder_title)
        // The file name sits inside a Bundle extra stored under NAME_PREPARE_LESSON, and within
        // that Bundle the same key holds the string.
        findViewById<TextView>(R.id.select_folder_file_name).text =
            intent.getBundleExtra(UploadFileDialog.NAME_PREPARE_LESSON)?.getString(UploadFileDialog.NAME_PREPARE_LESSON)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = findViewById<ListView>(R.id.select_folder_list)
        list.adapter = adapter
        // The adapter's rows are filled from folders in the same order, so position picks the
        // matching folder.
        list.setOnItemClickListener { _, _, position, _ -> open(folders[position].id, folders[position].name) }
        findViewById<TextView>(R.id.select_folder_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.select_folder_confirm).setOnClickListener {
            // path holds at least the root entry added in onCreate, so last() does not throw. The
            // event carries the folder shown now, not a tapped row.
            EventBus.getDefault().post(SelectFolderEvent(path.last().first, path.last().second))
            finish()
        }
        // The root is the user's myFav id. With no user the id is null, and the request is still
        // made with it.
        open(LoginRespUtil.getUser()?.myFav, getString(R.string.upload_my_files))
    }

    private fun open(id: String?, name: String?) {
        // Pushes the folder before loading, because load and the confirm button both read
        // path.last().
        path.add(id to name)
        load()
    }

    private fun load() {
        // The title changes at once, while the previous folder's rows stay until the answer
        // arrives.
        title.text = path.last().second
        loading?.cancel()
        loading = lifecycleScope.launch {
            val content = withContext(Dispatchers.IO) {
                try {
                    // A failed request and a missing body both give null, which becomes an empty
                    // list below.
                    RetrofitHelper.getHttpService().queryFileDataCenter(FileDataCenterRequest(path.last().first)).body()
                } catch (e: Exception) {
                    YXTLog.e(TAG, "folders not loaded: $e")
                    null
                }
            }
            // Only entries marked dir are kept, so the folder's files are not listed.
            folders = content.orEmpty().filter { it.dir }
            adapter.clear()
            adapter.addAll(folders.map { it.name })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back pops one level and reloads the parent. At the root it closes the screen without
        // posting an event.
        if (path.size > 1) {
            path.removeAt(path.size - 1)
            load()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val TAG = "SelectFolderActivity"
    }
}
