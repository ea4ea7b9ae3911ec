/*
 * Starts payment of a store order and follows it to a result. payOrder asks the server's payment
 * endpoint for parameters on a worker thread, then routes to one of three flows: a mini-program
 * jump when the action JSON has useHuifu true, a web payment fragment for the WeChat type, or the
 * Alipay SDK or a QR-code URI for the Alipay type. The Alipay flows start a thread that polls
 * checkpay.do while unPay is true and reports the outcome as package-scoped broadcasts. The
 * dialog, activity, context and unPay are instance state shared between worker threads and
 * UI-thread runnables. payOrder must run before the other methods, because it alone sets mActivity
 * and mContext.
 */
package com.briretix.student.lib.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.briretix.yxt.base.util.JumpToMini;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog;
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.response.PayWxMiniIdResp;
import cn.briretix.yxt.http.base.HttpConfig;
import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.util.MyWebViewUtil;

import com.alipay.sdk.app.PayTask;
import com.briretix.student.lib.R;
import com.briretix.student.lib.market.payFragment;
import com.briretix.util.BriretixProp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayService {
	Context mContext;
	FragmentActivity mActivity;
	/**
	 * Replaced on every payOrder call; the end paths dismiss it and set it to null so a later
	 * dismiss is skipped.
	 */
	private LoadingDialog loadingDialog;
	public static final int ALI_PAY_TYPE = 1;
	public static final int WECHAT_PAY_TYPE = 0;
	private final static String TAG = PayService.class.getSimpleName();
	
	public static final String WECHAT_PAY = "WEIXIN";
	public static final String ALIPAY_PAY = "ALIPAY";
	/**
	 * Keeps the polling loop in checkAliPayState running; it starts true and each payOrder call
	 * sets it back to true before a new payment begins.
	 */
	volatile Boolean unPay = true;
	/**
	 * Picks between the "detail" and plain broadcast action names for success and failure.
	 */
	boolean isDetaillPay;

	/**
	 * http支付接口
	 * @param type
	 *            1为支付宝APP支付类型，0为微信WEB支付类型
	 * @param orderSn 订单号
	 */
	public void payOrder(final int type, final String orderSn, Context context, boolean isDetailPay) {
		// Only a FragmentActivity can host the payment fragment and run UI-thread callbacks; any
		// other context gets an error toast and no request.
		if (context instanceof FragmentActivity) {
			mActivity = (FragmentActivity) context;
			mContext = context;
			isDetaillPay = isDetailPay;
			unPay = true;

			// A dialog left by an earlier call on this instance is closed before the new one
			// replaces the reference.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			loadingDialog = CustomProgressDialog.getMyDialog(mActivity, R.string.loading, true);
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			String payType = null;
			// For example, type 1 gives
			// "...payment.jsp?access_token=<token>&type=APP&provider=ALIPAY&orderSn=<sn>&v=2".
			if (type == ALI_PAY_TYPE) {
				payType = "&type=APP&provider=ALIPAY";
			} else if (type == WECHAT_PAY_TYPE) {
				payType = "&type=MWEB&provider=WEIXIN";
			}
			final String url = EnvUtil.getMainApiRoute() + "briretix_mall/payment.jsp?" + "access_token=" + HttpConfig.getEncodeToken() + payType + "&orderSn=" + orderSn + "&v=2";
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Network and parsing stay off the UI thread; a null body from getDataFromUrl
					// makes the JSONObject constructor throw, which the generic catch turns into
					// mainThreadError(-1).
					String payJson = getDataFromUrl(url);
					try {
						JSONObject json = new JSONObject(payJson);
						// A missing code counts as -1, so a reply without one is treated as an
						// error.
						int errorCode = json.optInt("code", -1);
						if (0 != errorCode) {
							YXTLog.e(TAG, "errorCode:" + errorCode);
							mainThreadError(errorCode);
							return;
						}
						String result = json.getString("requestid");
						String payParam = json.getString("action");
						int isQrCodePay = 0;
						if (json.has("qrCodePay")) {
							isQrCodePay = json.getInt("qrCodePay");
						}

						boolean enabled = false;
						// An action that contains "alipay" is not parsed as JSON, so useHuifu is
						// read only from non-Alipay payloads.
						boolean use = !payParam.contains("alipay");
						if (use) {
							JSONObject payParamJson = new JSONObject(payParam);
							enabled = payParamJson.optBoolean("useHuifu", false);
						}

						// When useHuifu is true the mini-program flow wins regardless of the
						// requested type.
						if (enabled) {
							miniappPay(orderSn);
						} else {
							if (type == ALI_PAY_TYPE) {
								if (isQrCodePay > 0) {
									aliPayByQrCode(payParam, result);
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
								} else {
									aliPay(payParam, result);
								}
							} else {
								// The WeChat action is a JSON object whose mweb_url array's first
								// element becomes the page URL handed to payFragment.
								JSONObject jsonObject = (JSONObject) new JSONTokener(payParam).nextValue();
								JSONArray mweb_url = jsonObject.getJSONArray("mweb_url");
								payParam = mweb_url.get(0).toString();
								Bundle bundle = new Bundle();
								bundle.putString("url", payParam);
								bundle.putString("reqId", result);
								bundle.putString("tag", WECHAT_PAY);
								bundle.putBoolean("isDetailPay", isDetailPay);
								wxWebPay(bundle);
							}
						}
					} catch (ActivityNotFoundException e) {
						YXTLog.e(TAG, e);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						if (type == ALI_PAY_TYPE) {
							mActivity.runOnUiThread(() -> ToastUtil.showShort(mActivity, mActivity.getString(R.string.web_ali_pay_error)));
						}
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						mainThreadError(-1);
					}
				}
			}).start();
		} else {
			YXTLog.e(TAG, "payOrder failed: context is not FragmentActivity, context=" + context);
			ToastUtil.showShort(context, R.string.buy_err);
		}
	}

	/**
	 * Does nothing if payOrder never set an activity; otherwise closes the dialog and shows the
	 * code-specific alert on the UI thread.
	 */
	private void mainThreadError(int errorCode){
		if(mActivity == null) return;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				PayService.this.errorDialog(errorCode);
			}
		});
	}

	private void miniappPay(String orderSn) {
		if(mActivity == null) return;

		// Blocks the calling worker thread until the first response arrives; a non-zero code or an
		// empty miniId is reported as error -1.
		PayWxMiniIdResp resp = RetrofitHelper.getService().getPayWxMiniId().blockingFirst();
		if (resp == null || resp.getCode() != 0 || TextUtils.isEmpty(resp.miniId)) {
			mainThreadError(-1);
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				JumpToMini.toMini(mContext, orderSn, resp.miniId);
			}
		});
	}

	private void wxWebPay(Bundle bundle){
		if (mActivity == null) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				payFragment payFragment = new payFragment();
				payFragment.setArguments(bundle);

				// The container is looked up when the runnable runs, not when the request was
				// sent.
				int containerId = resolvePayContainerId();
				if (containerId == View.NO_ID) {
					YXTLog.e(TAG, "wxWebPay failed: no valid fragment container in "
							+ mActivity.getClass().getSimpleName());
					ToastUtil.showShort(mActivity, R.string.buy_err);
					return;
				}

				// commitAllowingStateLoss lets the fragment be added even if the activity has
				// already saved its state.
				mActivity.getSupportFragmentManager()
						.beginTransaction()
						.add(containerId, payFragment)
						.show(payFragment)
						.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Returns the first container present in the activity's view hierarchy, in the order
	 * fl_order_pay, fl_container, then the content root; NO_ID when none is found.
	 */
	private int resolvePayContainerId() {
		if (mActivity.findViewById(R.id.fl_order_pay) != null) {
			return R.id.fl_order_pay;
		}
		if (mActivity.findViewById(R.id.fl_container) != null) {
			return R.id.fl_container;
		}
		if (mActivity.findViewById(android.R.id.content) != null) {
			return android.R.id.content;
		}
		return View.NO_ID;
	}
	
	
	/**
	 * An empty payload returns without starting the app or polling; a payload without qrCode is
	 * logged and nothing else happens.
	 */
	private void aliPayByQrCode(String payParam, String requestId) {
		if (TextUtils.isEmpty(payParam)) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(payParam);
			String qrCode = json.getString("qrCode");
			String alipaysUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=" + qrCode;
			
			Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(alipaysUrl);   
            intent.setData(content_url);  
            mContext.startActivity(intent);
            
            // Polling starts right after the launch, so the result comes from the server and not
            // from the launched app.
            checkAliPayState(requestId);
		} catch (JSONException e) {
			YXTLog.e(TAG, "Alipay QR code payment failed. " + e);
		}
	}
	
	
	/**
	 * Runs on the worker thread because payV2 blocks until the payment UI returns.
	 */
	private void aliPay(String payParam, String result) {
		// 嵌入式webview开关开：未安装支付宝App 时直接跳过 PayTask
		if (MyWebViewUtil.shouldUseCrWebView(false) && !isAlipayAppInstalled()) {
			YXTLog.i(TAG, "skip PayTask, alipay app missing while embedded webview is on");
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						unPay = false;
						ToastUtil.showShort(mContext, R.string.install_alpay);
					}
				});
			}
			return;
		}
		PayTask alipay = new PayTask(mActivity);
		Map<String, String> resultMap = alipay.payV2(payParam, true);
		// Polling starts before parseResult, so a status that parseResult handles clears unPay and
		// stops the loop at its next check.
		checkAliPayState(result);
		parseResult(resultMap);
	}

	private boolean isAlipayAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is the
			// false result.
			mContext.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
			return false;
		}
	}

	/**
	 * Only status "4000" and "6001" are acted on: each clears unPay and shows its own toast; other
	 * statuses leave polling running.
	 */
	public void parseResult(Map<String, String> map) {
		if(mActivity == null) return;
	
			final String respCode = map.get("resultStatus");	
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					if (respCode.equals("4000")) {
						unPay = false;
						ToastUtil.showShort(mContext, R.string.install_alpay);
	
				} else if (respCode.equals("6001")) {
					unPay = false;
					ToastUtil.showShort(mContext, R.string.cancle_pay);
				}

			}
		});

	
	}


	public void checkAliPayState(final String reqId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace: code 0 with status 1 waits one second and asks again; status 3 broadcasts
				// success with reqId; code 2, or code 0 with status 2, broadcasts failure; any
				// other reply leaves the loop at the break with no broadcast.
				while (unPay) {
					String url = EnvUtil.getMainApiRoute() + "briretix_mall/pay/checkpay.do?" + "requestid=" + reqId + "&token=" + HttpConfig.getEncodeToken();
					String result = getDataFromUrl(url, 10000, "GET");

					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						int status = json.getInt("status");
						//等待1，成功3，失败2
						if (code == 0 && status == 1) {
							Thread.sleep(1 * 1000);
							continue;
						} else if (code == 0 && status == 3) {
							unPay = false;
							if(isDetaillPay){
								mContext.sendBroadcast(new Intent("pay succ detail").setPackage(mContext.getPackageName()).putExtra("data", reqId));
							}else{
								mContext.sendBroadcast(new Intent("pay succ").setPackage(mContext.getPackageName()).putExtra("data", reqId));
							}
						} else if (code == 2) {
							unPay = false;
							payError();
						}else if(code == 0 && status == 2){
							unPay = false;
							payError();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException ignored) {
						}
						continue;
					}
					break;
				}
			}
		}).start();
	}
	private void payError(){
		if(isDetaillPay){
			mContext.sendBroadcast(new Intent("pay_fail_detail").setPackage(mContext.getPackageName()));
		}else{
			mContext.sendBroadcast(new Intent("pay_fail").setPackage(mContext.getPackageName()));
		}
	}

	/**
	 * Each listed server code picks its own string resource; any other code, including -1, falls
	 * back to buy_err.
	 */
	private void errorDialog(int code){
		int res = R.string.buy_err;
		if (code == 1) {
			res = R.string.buy_err_repeat;
		} else if (code == 2) {
			res = R.string.buy_err_sold_out;
		} else if (code == 9) {
			res = R.string.version_old;
		} else if (code == 8003) {
			res = R.string.pay_contact_admin;
		} else if (code == 310003) {
			res = R.string.group_failed_join_another_group;
		} else if (116001 == code) {
			res = R.string.tips_user_in_blacklist;
		} else if (code == 8006) {
			res = R.string.pay_err_no_pickup_point;
		} else if (code == 8007) {
			res = R.string.pay_err_shipping_type_changed;
		}
		YXTLog.e(TAG, "pay error code: " + code);
		SimplealertDialog alertDialog = new SimplealertDialog(mContext, res, R.string.commonui_ok, true, true, R.style.MyDialogStyle);
		alertDialog.show();
	}

	/**
	 * Payment requests use a 5000 ms timeout, half the 10000 ms used while polling.
	 */
	private String getDataFromUrl(String getURL) {
		return getDataFromUrl(getURL, 5000, "GET");
	}

	/**
	 * The "platform" header carries the OEM value when it is "ai" or "hx", and "briretix" for every
	 * other value.
	 */
	private static String platform() {
		String curPlatform = BriretixProp.getOem();
		return curPlatform.equals("ai") || curPlatform.equals("hx") ? curPlatform : "briretix";
	}
	/**
	 * Returns the body with line breaks removed, or null when any step throws; the timeout applies
	 * to both connect and read.
	 */
	public static String getDataFromUrl(String getURL, int timeoutInterval, String method) {
		String strResult = null;
		try {
			URL url = new URL(getURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("platform", platform());
			conn.setConnectTimeout(timeoutInterval);
			conn.setReadTimeout(timeoutInterval);
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			if (null != in) {
				StringBuilder sb = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String content = "";
					while((content = reader.readLine()) != null) {
						sb.append(content);
					}
					reader.close();
				} finally {
					in.close();
				}
				strResult = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
