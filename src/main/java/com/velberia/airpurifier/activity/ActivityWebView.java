/*
 * Loads the URL from the intent's url extra into a WebView with JavaScript enabled, and titles the
 * screen from the title extra when it is non-empty. Back first walks the page history. Once no
 * history is left, and also from the return area, exitToDeviceList opens ActivityDeviceList unless
 * the manual extra was true or isRedirected reports a redirect.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.util.TaobaoShop;

public class ActivityWebView extends AirpurifierBaseActivity implements
		View.OnClickListener {
	static final String TAG = ActivityWebView.class.getSimpleName();
	WebView webView;
	private TextView titleText;
	ProgressBar progressBar;
	boolean pageStarted = false;
	boolean pageFinished = false;
	private boolean isManual = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		// An absent extra gives false, so the field's initial true never survives onCreate.
		isManual = getIntent().getBooleanExtra("manual", false);
		// initTitle must run before loadUrl, because it assigns webView.
		initTitle();
		loadUrl();
        
        TaobaoShop.checkTaobaoClient(this, new WebViewSettingsListener(this));
	}
	
	@Override
	public boolean shouldRedirect() {
		return false;
	}

	private void initTitle() {
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.textViewNavigationTitle);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ActivityWebViewClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no history left, the device list is started and super then handles the key as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) exitToDeviceList();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			exitToDeviceList();
			finish();
			break;
		default:
			break;
		}
	}

	private void loadUrl() {
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("url");
			if (url != null) {
				webView.loadUrl(url);
			}
		}
	}

	private void exitToDeviceList() {
		if (!isManual && !isRedirected()) {
			Intent intent = new Intent(this, ActivityDeviceList.class);
			startActivity(intent);
		}
	}

}
