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
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.live.pad.ALiveClassListAdapter
import cn.briretix.yxt.live.live.pad.ALiveInfoFragment
import cn.briretix.yxt.live.live.phone.student.adapter.LiveClassAdapter
import cn.briretix.yxt.live.live.vm.ALiveClassViewModel
import cn.briretix.yxt.util.system.DeviceUtil

/**
 * The live section (FragmentContainerActivity's "fragment_my_liveclass", the main screen's live
 * tab): the user's live classes from the timetable's pages. On the pad the cards open the detail
 * dialog (ALiveInfoFragment) or enter the class; on the phone the list is LiveClassAdapter's.
 */
class LiveClassListFragment : Fragment() {

    private val factory = LiveInfoDataSourceFactory(MutableLiveData(), MutableLiveData(), MutableLiveData<YxtError>())
    private val pad = DeviceUtil.isPad()
    lateinit var adapter: RecyclerView.Adapter<*>
        private set
    private lateinit var viewModel: ALiveClassViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[ALiveClassViewModel::class.java]
        adapter = if (pad) ALiveClassListAdapter(showGroupInfo = true).apply { setOnItemClickListener(::onItemClick) }
            else LiveClassAdapter(requireContext())
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveClassListFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        factory.toLiveData(pageSize = 20).observe(viewLifecycleOwner) { page ->
            (adapter as? ALiveClassListAdapter)?.submitList(page)
            (adapter as? LiveClassAdapter)?.let { list ->
                val ids = ArrayList<Int>()
                val classes = HashMap<Int, LiveInfoEntity>()
                page.forEach { it?.let { live -> ids.add(live.id); classes[live.id] = live } }
                list.configData(ids, classes)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    private fun onItemClick(view: View, entity: LiveInfoEntity?) {
        entity ?: return
        when (view.id) {
            R.id.tvEnterClass -> viewModel.enterLiveClass(this, entity)
            R.id.ivDelete -> Unit
            else -> {
                viewModel.select(entity)
                ALiveInfoFragment.newInstance().show(childFragmentManager, "ALiveInfoFragment")
            }
        }
    }
}
