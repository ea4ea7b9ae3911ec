/*
 * Shows a dialog at the top of the screen explaining why a batch of runtime permissions is being
 * requested. The constructor sets up the window and layout and binds the two text views. `show`
 * displays the dialog, then maps each recognised permission constant to an entry in two parallel
 * string arrays. It joins the matching names into a heading and the explanations into a body. If
 * nothing in the list is recognised, the dialog is hidden again.
 */
package net.evtatec.image.picturelib.permission

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import net.evtatec.image.picturelib.R

class PermissionTipDialog(context: Context) : Dialog(context) {

    /**
     * Window features are requested before `setContentView`, because Android rejects
     * `requestWindowFeature` once content is set. The transparent background, `MATCH_PARENT` width
     * and `TOP` gravity leave only the layout's own drawing visible, as a full-width strip at the
     * top. Touches outside the dialog do not dismiss it.
     */
    init {
        window?.let {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.attributes = it.attributes.also {
                it.gravity = Gravity.TOP
            }
        }
        setContentView(R.layout.dialog_permission_tip)
        setCanceledOnTouchOutside(false)
        initView()
    }

    /**
     * These are assigned by `initView` during construction, so they are always set before `show`
     * can run.
     */
    private lateinit var tvPermission: TextView
    private lateinit var tvContent: TextView

    private fun initView() {
        tvPermission = findViewById(R.id.tv_permission)
        tvContent = findViewById(R.id.tv_content)
    }

    /**
     * The dialog is shown before the texts are filled in. The `R.array.permission_name` and
     * `R.array.permission_explain` arrays must each hold at least nine entries, in the same order,
     * because the cases below read indexes 0 to 8 from both. Insertion-ordered sets keep the
     * caller's permission order and drop repeats.
     */
    fun show(permissions: List<String>) {
        super.show()
        val permissionNames = context.resources.getStringArray(R.array.permission_name)
        val permissionExplains = context.resources.getStringArray(R.array.permission_explain)
        val showNames = linkedSetOf<String>()
        val showExplain = linkedSetOf<String>()
        // Permissions that match no case are skipped silently and add nothing to either set.
        permissions.forEach { permission ->
            when (permission) {
                CAMERA -> {
                    showNames += permissionNames[0]
                    showExplain += permissionExplains[0]
                }

                RECORD_AUDIO -> {
                    showNames += permissionNames[1]
                    showExplain += permissionExplains[1]
                }

                // Fine and coarse location share entry 2, so requesting both still produces a
                // single name and a single explanation.
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION -> {
                    if (!showNames.contains(permissionNames[2])) {
                        showNames += permissionNames[2]
                    }
                    if (!showExplain.contains(permissionExplains[2])) {
                        showExplain += permissionExplains[2]
                    }
                }

                READ_MEDIA_IMAGES -> {
                    showNames += permissionNames[3]
                    showExplain += permissionExplains[3]
                }

                CALL_PHONE -> {
                    showNames += permissionNames[4]
                    showExplain += permissionExplains[4]
                }

                POST_NOTIFICATIONS -> {
                    showNames += permissionNames[5]
                    showExplain += permissionExplains[5]
                }

                READ_PHONE_STATE -> {
                    showNames += permissionNames[6]
                    showExplain += permissionExplains[6]
                }

                READ_MEDIA_VIDEO -> {
                    showNames += permissionNames[7]
                    showExplain += permissionExplains[7]
                }

                BLUETOOTH_CONNECT -> {
                    showNames += permissionNames[8]
                    showExplain += permissionExplains[8]
                }
            }
        }
        // When no permission was recognised, the already-shown dialog is hidden and the text views
        // keep whatever they held before.
        if (showNames.isEmpty()) {
            hide()
            return
        }
        val builder = StringBuilder()
        val explainBuilder = StringBuilder()
        // Names are joined with "、" and explanations with newlines, and nothing follows the last
        // item. For example, `[CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION]` gives
        // "name0、name2" plus the instruction text, and "explain0\nexplain2".
        for (i in showNames.indices) {
            if (i != showNames.size - 1) {
                builder.append(showNames.elementAt(i) + "、")
                explainBuilder.append(showExplain.elementAt(i) + "\n")
            } else {
                builder.append(showNames.elementAt(i))
                explainBuilder.append(showExplain.elementAt(i))
            }
        }
        // The instruction string is appended directly after the last name, with no separator.
        builder.append(context.getString(R.string.permission_instruction))
        tvPermission.text = builder.toString()
        tvContent.text = explainBuilder.toString()
    }

}
