/*
 * The start screen. Each time it resumes, and each time retry is tapped, checkNetwork runs. With
 * no connection it hides the loading view and shows the offline message. Once connected it opens
 * the no-account login screen and finishes itself.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galbemex.R;
import com.xxx.framework.network.WifiNetworkHelper;

/**
 * 程序启动页
 * 
 */
public class ActivityLauncher extends AirpurifierBaseActivity {

	/**
	 * 离线消息窗体
	 */
	private RelativeLayout offlineMessageLayout = null;

	/**
	 * 加载窗体
	 */
	private LinearLayout loadingLayout = null;

	/**
	 * 重试按钮
	 */
	private Button retryButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 完成主Activity加载
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.layout_launcher);
		// 设置加载窗体
		loadingLayout = (LinearLayout) findViewById(R.id.lyt_loading);
		// 设置离线窗体
		offlineMessageLayout = (RelativeLayout) findViewById(R.id.lyt_offline_message);
		// 重试按钮
		retryButton = (Button) findViewById(R.id.btnRetry);
		// 重试按钮事件响应
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查网络
				checkNetwork();
			}
		});
	}

	/**
	 * Activity恢复时
	 */
	@Override
	protected void onResume() {
		// The check runs on every resume, so returning to this screen after the network comes back
		// moves on without needing retry.
		super.onResume();
		// 检查网络
		checkNetwork();
	}

	/**
	 * 检查网络
	 */
	final void checkNetwork() {

		// 检查网络？
		if (!WifiNetworkHelper.getInstance().isConnected()) {
			// 显示离线窗体
			loadingLayout.setVisibility(View.GONE);
			// The screen stays here until retry or a later resume passes the check.
			offlineMessageLayout.setVisibility(View.VISIBLE);
		} else {
			// 打开无账号登录页面
			Intent intent = new Intent(this, ActivityNoAccountLogin.class);
			// 打开Activity
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from the login screen
			// does not return to it.
			finish();
		}
	}
}
