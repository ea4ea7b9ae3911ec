package cn.briretix.yxt.live.record.pad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.record.vm.AHistoryViewModel

/**
 * The recorded (history) classes of the last three months, with a title search; a record's flag
 * adds it to or removes it from the favourites (FavoriteToastAction tells which).
 */
class AHistoryClassListFragment : Fragment() {

    /** Read by FavoriteToastAction to redraw a record's flag. */
    val AHistoryClassListAdapter = AHistoryClassListAdapter()
    lateinit var viewModel: AHistoryViewModel
        private set
    lateinit var search: EditText
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[AHistoryViewModel::class.java]
        search = EditText(requireContext()).apply {
            setHint(R.string.history_search_hint)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { view, _, _ ->
                viewModel.setSearchKeyword(view.text.toString())
                viewModel.selectType(AHistoryViewModel.SEARCH_KEYWORD)
                true
            }
        }
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AHistoryClassListAdapter
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AHistoryClassListAdapter.onFavoriteClick = { position, record ->
            viewModel.toggleFavorite(record, FavoriteToastAction(this, position, record))
        }
        viewModel.recordPagedList.observe(viewLifecycleOwner) { AHistoryClassListAdapter.submitList(it) }
        viewModel.selectType(AHistoryViewModel.THREE_MONTH)
    }
}
