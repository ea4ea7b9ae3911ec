/*
 * Builds its whole screen in code: a row with the period spinner and the two date views, then the
 * class spinner, the search box and the record list. Every input ends in a ViewModel call, mostly
 * selectType with a type constant. The screen redraws only from the ViewModel's LiveData: record
 * pages go to the adapter, the two times to the date views, and the class list to the class
 * spinner. A new end time also asks for the classes again.
 */
package cn.briretix.yxt.live.record.pad

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.live.R
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.live.record.model.HistoryClassBean
import cn.briretix.yxt.live.record.vm.AHistoryViewModel
import cn.briretix.yxt.util.time.TimeFormatUtil
import java.util.Calendar
import cn.briretix.yxt.commonui.util.view.ViewUtil

/**
 * The recorded (history) classes: of a period (the last three months at first) or of the days
 * picked, of all the user's classes of that time or of one, with a title search; a record's flag
 * adds it to or removes it from the favourites (FavoriteToastAction tells which); "more" shows the
 * user's evaluation of it.
 */
class AHistoryClassListFragment : Fragment() {

    /** Read by FavoriteToastAction to redraw a record's flag. */
    val historyClassListAdapter = AHistoryClassListAdapter()
    /**
     * Set in onCreateView; reading any of these lateinit views before then throws.
     */
    lateinit var viewModel: AHistoryViewModel
        private set
    lateinit var search: EditText
        private set
    lateinit var period: Spinner
        private set
    lateinit var classFilter: Spinner
        private set
    lateinit var startDate: TextView
        private set
    lateinit var endDate: TextView
        private set
    /** The classes of the class filter after "all". */
    private var classes: List<HistoryClassBean> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[AHistoryViewModel::class.java]
        search = EditText(requireContext()).apply {
            setHint(R.string.history_search_hint)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Any editor action, the search key or Enter, sends the text; returning true consumes
            // it so the keyboard's default handling does not run.
            setOnEditorActionListener { view, _, _ ->
                viewModel.setSearchKeyword(view.text.toString())
                viewModel.selectType(AHistoryViewModel.SEARCH_KEYWORD)
                true
            }
        }
        period = Spinner(requireContext()).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.history_periods))
            // The spinner position doubles as the ViewModel's type, so the order of
            // history_periods must match those constants; the initial THREE_MONTH matches the
            // first load in onViewCreated.
            setSelection(AHistoryViewModel.THREE_MONTH, false)
            onItemSelectedListener = selected { viewModel.selectType(it) }
        }
        classFilter = Spinner(requireContext()).apply {
            onItemSelectedListener = selected { position ->
                val groupId = if (position == 0) 0 else classes[position - 1].id
                // A null group counts as 0, and an unchanged group starts no search, so the reset
                // selection after the class list is refilled does not reload the records when the
                // group still matches.
                if (groupId != (viewModel.groupId.value ?: 0)) {
                    viewModel.groupId.value = groupId
                    viewModel.selectType(AHistoryViewModel.SEARCH_CLASS)
                }
            }
        }
        startDate = dateView { time -> viewModel.setStartTime(time) { invalidRange() } }
        endDate = dateView { time -> viewModel.setEndTime(time) { invalidRange() } }
        val filters = LinearLayout(requireContext()).apply {
            addView(period)
            addView(startDate)
            addView(endDate)
        }
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = historyClassListAdapter
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(filters)
            addView(classFilter)
            addView(search)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        historyClassListAdapter.onFavoriteClick = { position, record ->
            viewModel.toggleFavorite(record, FavoriteToastAction(this, position, record))
        }
        // "More" shows the user's evaluation of the class.
        historyClassListAdapter.onMoreClick = { record ->
            viewModel.getEvaluate(record) {
                /**
                 * The no-evaluation text appears only when the content is null or empty and the
                 * score is 0; a score of 4 with no content still shows the score, with empty text.
                 */
                val evaluation = if (record.evaluateContent.isNullOrEmpty() && record.evaluateScore == 0) getString(R.string.history_no_evaluation)
                else getString(R.string.history_evaluation, record.evaluateScore, record.evaluateContent ?: "")
                AlertDialog.Builder(requireContext()).setTitle(record.title).setMessage(evaluation).setPositiveButton(android.R.string.ok, null).show()
            }
        }
        viewModel.recordPagedList.observe(viewLifecycleOwner) { historyClassListAdapter.submitList(it) }
        viewModel.startTime.observe(viewLifecycleOwner) { startDate.text = it?.let { day(it) } ?: "" }
        // The class filter offers the classes of the days shown.
        viewModel.endTime.observe(viewLifecycleOwner) {
            endDate.text = it?.let { day(it) } ?: ""
            viewModel.getGroups(context, true)
        }
        // Rows with an id of 0 or less are dropped, so each spinner position past 0 maps to
        // exactly one class.
        viewModel.mHistoryClassList.observe(viewLifecycleOwner) { list ->
            classes = list.orEmpty().filter { it.id > 0 }
            // Each name is the alias, or the group name when the alias is null or empty, or empty
            // text when both are missing; "all" stays first, which the offsets in the listener
            // rely on.
            val names = listOf(getString(R.string.history_all_classes)) + classes.map { it.groupAlias.takeUnless { alias -> alias.isNullOrEmpty() } ?: it.groupName ?: "" }
            classFilter.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, names)
            // indexOfFirst gives -1 when the current group is not among the classes, so the +1
            // selects "all"; a group at index 1 selects position 2.
            classFilter.setSelection(classes.indexOfFirst { it.id == viewModel.groupId.value } + 1, false)
        }
        viewModel.selectType(AHistoryViewModel.THREE_MONTH)
    }

    /** A day of the range: a tap picks another. */
    private fun dateView(onPicked: (Long) -> Unit) = TextView(requireContext()).apply {
        setPadding(ViewUtil.dp2px(context, 8f), 0, ViewUtil.dp2px(context, 8f), 0)
        gravity = Gravity.CENTER_VERTICAL
        minHeight = ViewUtil.dp2px(context, 40f)
        setOnClickListener {
            val day = Calendar.getInstance()
            // The picker always opens on today, not on the date shown. Month is zero-based in both
            // the picker and Calendar, so it passes through unchanged. The picked day keeps the
            // current time of day, since only the year, month and day are set.
            DatePickerDialog(context, { _, year, month, dayOfMonth ->
                onPicked(Calendar.getInstance().apply { set(year, month, dayOfMonth) }.timeInMillis)
            }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    private fun invalidRange() = ToastUtil.showToastDialog(context, R.string.history_invalid_range)

    private fun day(time: Long) = TimeFormatUtil.getDate(time, "yyyy-MM-dd")

    private fun selected(onSelected: (Int) -> Unit) = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelected(position)
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
