/*
 * Picks a province, a city and a district on three wheels (the regions come from the app's
 * assets, areas.json) and reports the three names when confirmed. The wheels start at the area in
 * the given text ("province/city/district" or with spaces), when it names one.
 */
package cn.briretix.yxt.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker
import com.google.gson.JsonArray
import com.google.gson.JsonParser

class AreaSelectionDialog private constructor(context: Context, private val current: String) : Dialog(context) {

    interface OnAreaSelectedListener {
        fun onSelected(province: String, city: String, district: String)
    }

    /**
     * The whole asset is read and parsed in the constructor on the calling thread. Each element is
     * expected to be an object with a name and a cities array, and each city an object with a name
     * and a districts array of strings.
     */
    private val areas: JsonArray = context.assets.open("areas.json").reader().use { JsonParser.parseReader(it).asJsonArray }
    private lateinit var provinceWheel: WheelPicker
    private lateinit var cityWheel: WheelPicker
    private lateinit var districtWheel: WheelPicker

    fun initView(listener: OnAreaSelectedListener) {
        setContentView(R.layout.commonui_dialog_area_selection)
        provinceWheel = findViewById(R.id.area_province)
        cityWheel = findViewById(R.id.area_city)
        districtWheel = findViewById(R.id.area_district)
        // The text is split on slashes and spaces and empty pieces are dropped, so "A/B/C", "A B
        // C" and "A / B / C" all give [A, B, C]; missing parts become null below.
        val parts = current.split('/', ' ').filter { it.isNotBlank() }
        provinceWheel.data = areas.map { it.asJsonObject.get("name").asString }
        // indexOf gives -1 for a null part or a name not in the list, and coerceAtLeast turns that
        // into the first item.
        provinceWheel.selectedItemPosition = provinceWheel.data.indexOf(parts.getOrNull(0)).coerceAtLeast(0)
        fillCities(parts.getOrNull(1), parts.getOrNull(2))
        // A wheel turned by the user refreshes the wheels to its right.
        provinceWheel.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) provinceWheel.post { fillCities(null, null) }
            false
        }
        cityWheel.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) cityWheel.post { fillDistricts(null) }
            false
        }
        findViewById<TextView>(R.id.area_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.area_sure).setOnClickListener {
            dismiss()
            // Province and city are read by index without a check. The district uses getOrNull and
            // falls back to an empty string when the city's districts array is empty.
            listener.onSelected(
                provinceWheel.data[provinceWheel.currentItemPosition].toString(),
                cityWheel.data[cityWheel.currentItemPosition].toString(),
                districtWheel.data.getOrNull(districtWheel.currentItemPosition)?.toString() ?: ""
            )
        }
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The cities are read at the province wheel's current position, so the city and district lists
     * follow what that wheel shows.
     */
    private fun cities() = areas[provinceWheel.currentItemPosition].asJsonObject.getAsJsonArray("cities")

    private fun fillCities(city: String?, district: String?) {
        cityWheel.data = cities().map { it.asJsonObject.get("name").asString }
        cityWheel.selectedItemPosition = cityWheel.data.indexOf(city).coerceAtLeast(0)
        fillDistricts(district)
    }

    private fun fillDistricts(district: String?) {
        districtWheel.data = cities()[cityWheel.currentItemPosition].asJsonObject.getAsJsonArray("districts").map { it.asString }
        districtWheel.selectedItemPosition = districtWheel.data.indexOf(district).coerceAtLeast(0)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context, current: String?): AreaSelectionDialog = AreaSelectionDialog(context, current ?: "")
    }
}
