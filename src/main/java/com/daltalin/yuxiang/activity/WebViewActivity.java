/*
 * Shows a bundled HTML page from the assets in a WebView, with the title bar text taken from the
 * intent's "title" extra. The "about" extra selects about.html, otherwise the "pact" extra selects
 * pact.html. The bundled version text is replaced with the installed version name before the page
 * is loaded.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltalin.yuxiang.utils.YXUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	private String url,title;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title=getIntent().getStringExtra("title");
		// The custom title feature is requested before setContentView, and requestWindow sets the
		// title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webview);
		requestWindow();
		initView();
	}
	private void initView(){
		mWebView=(WebView) findViewById(R.id.webview);
		Log.e("about", "read");
		mWebView.getSettings().setJavaScriptEnabled(true);
		String about=null;
		// If both flags are set, about.html wins. Callers must set at least one, because with
		// neither the text stays null and the replace below would throw.
		if(getIntent().getBooleanExtra("about", false)){
			about=YXUtils.getFromAssets(getApplicationContext(), "about.html");
		}else if(getIntent().getBooleanExtra("pact", false)){
			about=YXUtils.getFromAssets(getApplicationContext(), "pact.html");
		}
		Log.e("about", about);
		// show the installed version in place of the bundled one
		about=about.replace("v0.81", "v"+YXUtils.getCurrentAppVersionName(getApplicationContext()));
		// With the android_asset base URL, relative links and images in the HTML resolve to files
		// in the assets.
		mWebView.loadDataWithBaseURL("file:///android_asset/", about, "text/html","utf-8", null);
	}
	
	private void requestWindow(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title=(TextView) findViewById(R.id.tv_title);
		title.setText(this.title);
		View back=findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
