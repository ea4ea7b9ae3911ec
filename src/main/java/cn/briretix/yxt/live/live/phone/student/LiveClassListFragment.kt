package cn.briretix.yxt.live.live.phone.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.paging.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.business.liveclass.live.LiveInfoDataSourceFactory
import cn.briretix.yxt.http.api.YxtError
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.live.live.phone.student.adapter.LiveClassAdapter

/**
 * A student's live classes on the phone (FragmentContainerActivity's "fragment_my_liveclass"):
 * the timetable's pages, in the order they come, shown by LiveClassAdapter.
 */
class LiveClassListFragment : Fragment() {

    private val factory = LiveInfoDataSourceFactory(MutableLiveData(), MutableLiveData(), MutableLiveData<YxtError>())
    lateinit var adapter: LiveClassAdapter
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = LiveClassAdapter(requireContext())
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveClassListFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        factory.toLiveData(pageSize = 20).observe(viewLifecycleOwner) { page ->
            val ids = ArrayList<Int>()
            val classes = HashMap<Int, LiveInfoEntity>()
            page.forEach { it?.let { live -> ids.add(live.id); classes[live.id] = live } }
            adapter.configData(ids, classes)
        }
    }
}
