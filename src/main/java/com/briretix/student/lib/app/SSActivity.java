/*
 * Full-screen web activity. onCreate builds a WebViewWrapper in the layout's frame, exposes itself
 * to page scripts as "p403" and loads a URL built from the configured path, the encoded token and
 * a URL-encoded dhost parameter. The page can call close() to finish the activity, and onDestroy
 * releases the web view.
 */
package com.briretix.student.lib.app;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.http.base.HttpConfig;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SSActivity extends BaseWebViewActivity
{
	private static final String TAG = SSActivity.class.getName();

	@Override
	public String getName()
	{
		return "速算";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature and fullscreen flags are set before super.onCreate and
		// setContentView, because window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ss);
		FrameLayout layoutMain = (FrameLayout)findViewById(R.id.activity_main);
		mWebView = new WebViewWrapper(this);
		mWebView.attachTo(layoutMain);
		mWebView.setProperty();
		mWebView.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "p403");
		String url = BriretixProp.getSs_path() + HttpConfig.getEncodeToken();
		try
		{
			// If UTF-8 encoding throws, the URL is loaded without the dhost parameter.
			url = url + "&dhost=" + URLEncoder.encode(BriretixProp.getRealoem_server(), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		YXTLog.d(TAG, url);
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDestroy()
	{
		if(mWebView!=null)
		{
			// Destroyed before super.onDestroy and then nulled, so that later code finds no web
			// view to use.
			mWebView.destroy();
			mWebView=null;
		}
		super.onDestroy();
	}

	/**
	 * Called from page JavaScript through the "p403" interface.
	 */
	@JavascriptInterface
	public void close()
	{
		finish();
	}
}
