package cn.briretix.yxt.live.live.vm

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CloseShareRequest
import cn.briretix.yxt.http.api.request.IdReq
import cn.briretix.yxt.http.api.request.GetLiveShareInfoRequest
import cn.briretix.yxt.http.api.response.GetLiveShareInfoResponse
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.live.live.model.LiveInfoDetail
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The live section's state on the pad, shared by its list and the detail dialog: the class picked
 * in the list, its detail with the invitation link and code, whether it is shared, and a tick that
 * makes the dialog recount the time to the start; entering and removing a class.
 */
class ALiveClassViewModel : ViewModel() {

    private val selectInfo = MutableLiveData<LiveInfoEntity>()
    private val _liveInfoDetail = MutableLiveData<LiveInfoDetail>()
    private val refresh = MutableLiveData<Long>()
    private val disposables = CompositeDisposable()

    val liveInfoDetail: LiveData<LiveInfoDetail>
        get() = _liveInfoDetail

    /** The selected class's share; its sfId is empty when the class is not shared. */
    val mLiveShareInfo = MutableLiveData<GetLiveShareInfoResponse?>()

    fun listenerLiveInfo(): LiveData<LiveInfoDetail> = _liveInfoDetail

    fun listenerSelectInfo(): LiveData<LiveInfoEntity> = selectInfo

    fun listenerRefresh(): LiveData<Long> = refresh

    /** Picks a class of the list for the detail dialog. */
    fun select(entity: LiveInfoEntity) {
        selectInfo.value = entity
        val groups = entity.groups?.let { names -> entity.groupIds?.mapNotNull { names[it.toString()] } ?: names.values.toList() }
        _liveInfoDetail.value = LiveInfoDetail(entity.topic, entity.desc, entity.teacherName, groups?.joinToString("、"))
    }

    fun refresh() {
        refresh.value = System.currentTimeMillis()
    }

    /** Shares the selected class (a live or a class) and takes the share's link and code as its invitation. */
    fun loadInviteCode(isLive: Boolean) {
        val live = selectInfo.value ?: return
        viewModelScope.launch {
            try {
                val share = RetrofitHelper.getHttpService().newShare(
                    mapOf("liveClassId" to live.id.toString(), "type" to if (isLive) "live" else "class")
                ).body() ?: return@launch
                _liveInfoDetail.value = _liveInfoDetail.value?.copy(inviteLink = share.url, inviteCode = share.sfId, sfId = share.sfId)
            } catch (e: Exception) {
                YXTLog.e(TAG, "newShare: $e")
            }
        }
    }

    fun queryLiveShareInfo(liveClassId: String) {
        viewModelScope.launch {
            try {
                mLiveShareInfo.value = RetrofitHelper.getHttpService().queryLiveShareInfo(GetLiveShareInfoRequest(liveClassId)).body()
            } catch (e: Exception) {
                YXTLog.e(TAG, "queryLiveShareInfo: $e")
            }
        }
    }

    /** Ends the share: its link no longer opens the class. */
    fun closeShare(sfId: String) {
        viewModelScope.launch {
            try {
                RetrofitHelper.getHttpService().closeShare(CloseShareRequest(sfId))
                _liveInfoDetail.value = _liveInfoDetail.value?.copy(inviteLink = null, inviteCode = null, sfId = null)
                mLiveShareInfo.value = null
            } catch (e: Exception) {
                YXTLog.e(TAG, "closeShare: $e")
            }
        }
    }

    /**
     * Sends the invitation ([{type, title, desc, url, imgUrl}]) to WeChat (type 0) or QQ (type 2)
     * as a text share.
     */
    fun shareInfo(json: String) {
        val invitation = JSONArray(json).getJSONObject(0)
        val app = if (invitation.optInt("type") == 2) QQ_PACKAGE else WECHAT_PACKAGE
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app)
            .putExtra(Intent.EXTRA_SUBJECT, invitation.optString("title"))
            .putExtra(Intent.EXTRA_TEXT, "${invitation.optString("title")}\n${invitation.optString("desc")}\n${invitation.optString("url")}")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            YxtAppUtil.getContext().startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            YXTLog.e(TAG, "share to $app: $e")
        }
    }

    /**
     * Enters the class when its time allows; a class held in the web room opens the fast-live
     * viewer, any other the board (EnterClassManager), as the home screen's class card does.
     */
    fun enterLiveClass(fragment: Fragment, entity: LiveInfoEntity) {
        val context = fragment.context ?: return
        val check = LiveInfoEntityUtil.checkCanEnterByType(entity, context)
        if (!check.canEnter) {
            ToastUtil.showShort(context, check.errorMsg)
            return
        }
        if (check.enterWeb || LiveInfoEntityUtil.isLive(entity)) {
            EnterFastLiveManager.toFastLiveActivity(context, YxtAppUtil.getOem(), entity.id.toString(), entity.orgId.toString())
        } else {
            EnterClassManager.instance.enterClass(context, EnterClassManager.ClassParams(
                entity.orgId.toInt(), entity.id, entity.topic, entity.taskGen, LiveInfoEntityUtil.isAssistant(entity)))
        }
    }

    /** Removes the teacher's class; onRemoved runs on the main thread once the server has. */
    fun deleteLiveClass(entity: LiveInfoEntity, onRemoved: () -> Unit) {
        RetrofitHelper.getService().deleteLiveClass(IdReq(entity.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRemoved() }, { YXTLog.e(TAG, "deleteLiveClass ${entity.id}: $it") })
            .let { disposables.add(it) }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object {
        private const val TAG = "ALiveClassViewModel"
        private const val WECHAT_PACKAGE = "com.tencent.mm"
        private const val QQ_PACKAGE = "com.tencent.mobileqq"
    }
}
