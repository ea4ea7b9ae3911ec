/*
 * Shows the live classes as a RecyclerView built in code, with one of three adapters chosen in
 * onCreateView by device and role. onViewCreated feeds the adapter pages of 20 from
 * LiveInfoDataSourceFactory through paging LiveData, so onCreateView must have set adapter and
 * viewModel first. The list adapters submit the pages as they come; the student adapter gets them
 * copied into an id list and map, kept also in shown. Clicks enter a class or open the detail
 * dialog through the fragment's ViewModel, and a removal invalidates the latest data source so the
 * list reloads.
 */
package cn.briretix.yxt.live.live.phone.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.business.liveclass.live.LiveInfoDataSourceFactory
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.live.pad.ALiveClassListAdapter
import cn.briretix.yxt.live.live.pad.ALiveInfoFragment
import cn.briretix.yxt.live.live.phone.student.adapter.LiveClassAdapter
import cn.briretix.yxt.live.live.phone.teacher.adapter.PhoneLiveClassAdapter
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.live.live.vm.ALiveClassViewModel
import cn.briretix.yxt.util.system.DeviceUtil

/**
 * The live section (FragmentContainerActivity's "fragment_my_liveclass", the main screen's live
 * tab): the user's live classes from the timetable's pages. On the pad the cards open the detail
 * dialog (ALiveInfoFragment), enter the class or remove a teacher's own; on the phone a teacher's cards
 * (PhoneLiveClassAdapter) enter the class or open the same dialog, a student's list is
 * LiveClassAdapter's.
 */
class LiveClassListFragment : Fragment() {

    /**
     * Made with the fragment, so one factory and its three fresh LiveData serve every page the
     * fragment loads.
     */
    private val factory = LiveInfoDataSourceFactory(MutableLiveData(), MutableLiveData(), MutableLiveData<YxtError>())
    /**
     * Read once when the fragment is constructed; the adapter choice follows this value, not later
     * device state.
     */
    private val pad = DeviceUtil.isPad()
    /**
     * Readable from outside but set only here; its concrete class decides how onViewCreated
     * delivers pages.
     */
    lateinit var adapter: RecyclerView.Adapter<*>
        private set
    private lateinit var viewModel: ALiveClassViewModel
    /** The classes of the phone student's list, in its order. */
    private var shown: List<LiveInfoEntity> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // ViewModelProvider(this) scopes the model to this fragment, so enterLiveClass, select and
        // deleteLiveClass all act on one instance.
        viewModel = ViewModelProvider(this)[ALiveClassViewModel::class.java]
        adapter = when {
            pad -> ALiveClassListAdapter(showGroupInfo = true).apply { setOnItemClickListener(::onItemClick) }
            LoginRespUtil.isTeacherOrAssistant() -> PhoneLiveClassAdapter().apply {
                setOnItemClickListener { _, entity -> entity?.let { viewModel.enterLiveClass(this@LiveClassListFragment, it) } }
                setOnItemMoreClickListener { _, entity -> entity?.let(::showDetail) }
            }
            else -> LiveClassAdapter(requireContext()).apply {
                // position indexes shown, which each new page replaces; getOrNull ignores a
                // position outside it, e.g. 25 when shown holds 20 classes.
                setListener { _, position, _ -> shown.getOrNull(position)?.let { viewModel.enterLiveClass(this@LiveClassListFragment, it) } }
            }
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveClassListFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observed with viewLifecycleOwner, so the observer ends with the view rather than the
        // fragment and is not added twice when the view is rebuilt.
        factory.toLiveData(pageSize = 20).observe(viewLifecycleOwner) { page ->
            (adapter as? ALiveClassListAdapter)?.submitList(page)
            (adapter as? PhoneLiveClassAdapter)?.submitList(page)
            (adapter as? LiveClassAdapter)?.let { list ->
                shown = page.filterNotNull()
                // Ids go in page order with a map from id to class; if two classes share an id,
                // the list keeps both ids while associateBy keeps only the last class.
                list.configData(ArrayList(shown.map { it.id }), HashMap(shown.associateBy { it.id }))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, setting the ViewModel's refresh tick to the
        // current time.
        viewModel.refresh()
    }

    private fun onItemClick(view: View, entity: LiveInfoEntity?) {
        // Placeholder rows of a page arrive as null and are ignored.
        entity ?: return
        when (view.id) {
            R.id.tvEnterClass -> viewModel.enterLiveClass(this, entity)
            // Only a selected delete icon offers removal; otherwise a toast says the class cannot
            // be deleted.
            R.id.ivDelete -> if (view.isSelected) {
                DialogUtil.showSimpleDialog(requireContext(), R.string.live_delete_title, R.string.live_delete_tip,
                    R.string.commonui_cancel, {}, R.string.commonui_ok) {
                    // After the server confirms, invalidating the latest source makes paging load
                    // the pages again; with no source yet, nothing reloads.
                    viewModel.deleteLiveClass(entity) { factory.latestSource?.invalidate() }
                }
            } else {
                ToastUtil.showShort(context, R.string.live_cannot_delete)
            }
            else -> showDetail(entity)
        }
    }

    private fun showDetail(entity: LiveInfoEntity) {
        viewModel.select(entity)
        // Any other clicked view, such as the card itself, selects the class first so the dialog
        // reads it from the ViewModel.
        ALiveInfoFragment.newInstance().show(childFragmentManager, "ALiveInfoFragment")
    }
}
