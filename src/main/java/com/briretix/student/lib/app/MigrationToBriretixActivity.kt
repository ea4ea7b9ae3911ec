/*
 * Shows a screen that points the user to another app, with a migration tip from the organization
 * settings, a rounded background image and a download button. On creation it requests the custom
 * config keyed by the OEM name. If the response has a web address, it builds the download-center
 * address from it. The button launches the installed package when found, and otherwise opens that
 * address in a browser.
 */
package com.briretix.student.lib.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ActivityMigrateToBriretixBinding
import com.briretix.student.lib.msg.list.GetMsgListViewModel
import com.briretix.util.BriretixProp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class MigrationToBriretixActivity : BaseWebViewActivity() {
    private val TAG = GetMsgListViewModel::class.simpleName
    private lateinit var binding: ActivityMigrateToBriretixBinding
    private var downloadAddress = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMigrateToBriretixBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getWeb()
        binding.ivClose.setOnClickListener {
            finish()
        }
        binding.btDownload.setOnClickListener {
            // Open the installed app if present, otherwise the download page
            val launch = packageManager?.getLaunchIntentForPackage("com.briretix.yxt")
            if (launch == null) {
                // This guards against the empty or non-web address that remains until the config
                // response arrives, so an early tap does nothing when the app is absent.
                if (downloadAddress.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(downloadAddress)
                    startActivity(intent)
                }
            } else {
                startActivity(launch)
            }
        }
        val radius = 20
        val corners = RoundedCorners(radius)
        // CenterCrop runs first so that rounding applies to the cropped bitmap, with a radius of
        // 20 pixels.
        val transformation = MultiTransformation(CenterCrop(), corners, corners)
        Glide.with(this)
            .load(R.drawable.bg_dialog_migrate)
            .apply(RequestOptions.bitmapTransform(transformation))
            .into(binding.ivBg)

        // A null settings response or tip leaves the text view empty.
        val orgSettingResp = OrgSettingUtil.instance.getOrgSettingResp()
        binding.tvContent.text = orgSettingResp?.androidMigrateTip
        // This lets a long tip scroll inside the text view.
        binding.tvContent.movementMethod = ScrollingMovementMethod()
    }

    private fun getWeb() {
        CustomConfigRequest().apply {
            oemName = BriretixProp.getOem()
        }.let {
            RetrofitHelper.getService().getCustomConfig(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({ resp ->
                    val web = resp.web
                    // A blank web value keeps the previous address, empty on first load.
                    if (web.isBlank()) return@subscribe
                    // For a web value W, the address becomes W followed by the fixed
                    // download-center route fragment.
                    downloadAddress = "${resp.web}/#/root/home/downloadCenter/d"
                }, {
                    // A failed request keeps the previous address, empty on first load.
                })
        }
    }
}
