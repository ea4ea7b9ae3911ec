/*
 * Fetches a blackboard status in two chained network calls: getBsSign first gets a signature for
 * the file id, and genBs is then called with the fields copied from that reply. The requests run
 * on the IO scheduler. The result or any failure is delivered to the BsStatusInter callback on the
 * main thread. The static remoteDir and validBegin keep the values from the most recent sign
 * reply, so they can be read after a call.
 */
package cn.briretix.yxt.live.util;

import android.text.TextUtils;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.GenBsReq;
import cn.briretix.yxt.http.api.request.GetBsSignReq;
import cn.briretix.yxt.http.api.response.GenBsResp;
import cn.briretix.yxt.http.api.response.GetBsSignResp;
import cn.briretix.yxt.http.model.HistoryClassEntity;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BlackboardStatusUtil {
	private final static String TAG = BlackboardStatusUtil.class.getName();

	/**
	 * Set from the latest sign reply on the IO thread, before genBs is sent. Each call overwrites
	 * it, and it stays set even if genBs later fails.
	 */
	public static String remoteDir;

	public static int validBegin;

	public static void getStatus(final HistoryClassEntity.RsBean.FileCommonBean
			bsChain, final BsStatusInter inter) {

		// A null bean or an empty id calls fail() at once on the caller's thread, and no request
		// is made.
		if (bsChain != null && !TextUtils.isEmpty(bsChain.get_id())) {

			GetBsSignReq getBsSignReq = new GetBsSignReq();
			getBsSignReq.fileCommonId = bsChain.get_id();
			getBsSignReq.genBsType = OrgSettingUtil.Companion.getInstance().enableRecordWithNoWrite();

			RetrofitHelper.getService().getBsSign(getBsSignReq)
					.subscribeOn(Schedulers.io())
					.flatMap(new Function<GetBsSignResp, ObservableSource<GenBsResp>>() {
						@Override
						public ObservableSource<GenBsResp> apply(GetBsSignResp getBsSignResp) throws Exception {

							if (getBsSignResp == null || TextUtils.isEmpty(getBsSignResp.signature)
									|| TextUtils.isEmpty(getBsSignResp.remoteDir)) {
								// A missing signature or remoteDir ends the chain here. The error
								// reaches the Throwable consumer below, so the caller gets fail().
								return Observable.error(new IllegalStateException("getBsSign empty"));
							}

							remoteDir = getBsSignResp.remoteDir;
							validBegin = getBsSignResp.validBegin;

							GenBsReq genBsReq = new GenBsReq();

							// appId and validTime are copied only when present (non-empty, or
							// above zero). Otherwise the request keeps its own default.
							if (!TextUtils.isEmpty(getBsSignResp.appId)) {
								genBsReq.appId = getBsSignResp.appId;
							}

							genBsReq.remoteDir = getBsSignResp.remoteDir;
							genBsReq.signature = getBsSignResp.signature;
							genBsReq.validBegin = getBsSignResp.validBegin;

							if (getBsSignResp.validTime > 0) {
								genBsReq.validTime = getBsSignResp.validTime;
							}

							genBsReq.shortName = getBsSignResp.shortName;
							genBsReq.genBsType = getBsSignResp.genBsType;

							return RetrofitHelper.getService().genBs(genBsReq);

						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<GenBsResp>() {

						@Override
						public void accept(GenBsResp genBsResp) {

							// This runs on the main thread because of the observeOn above.
							inter.status(genBsResp.status, genBsResp.url, genBsResp.pathprefix);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) {

							YXTLog.e(TAG, "get black board Status failed: " + throwable);

							inter.fail();
						}
					});

		} else {
			inter.fail();
		}
	}

}
