/*
 * Base activity that reacts to framework signals: code 10009 hands the extras to showUpdateInfo,
 * 999 shows a no-network toast, and 1004 toasts the extras only in debug mode. Subclasses keep
 * this behavior by calling super.onSignalReceived.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.UpdateManager;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;

public class AirpurifierBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);
		int code = signal.getCode();
		if (code == 10009) {
			showUpdateInfo(signal.getExtras());
		}

		if (code == 999) {
			ToastHelper.makeTextFromResource(this, R.string.msg_no_network, Toast.LENGTH_SHORT).showOrCancel();
		}

        if (code == 1004) {
            if (AppHolder.getInstance().isDebugMode()) {
                Bundle bundle = signal.getExtras();
                if (bundle != null) {
                    ToastHelper.makeText(this, bundle.toString(), Toast.LENGTH_SHORT).showOrCancel();
                    
                }
            }
 
        }
	}

	/**
	 * Manual checks skip the dialog for types below 1, toasting desc and reporting only for type
	 * 0; automatic checks show it only for type 2 or above. A non-zero ret toasts the error
	 * instead.
	 */
	protected void showUpdateInfo(Bundle bundle) {
		boolean show = true;
		int ret = bundle.getInt("ret");
		boolean isManualCheck = bundle.getBoolean("manual");
		if (ret != 0) {
			ToastHelper.makeText(this,
					"检查版本信息失败：" + bundle.getString("error"), Toast.LENGTH_LONG).showOrCancel();
		} else {
			int updateType = bundle.getInt("type");
			if (isManualCheck) {
				if (updateType < 1) {
					show = false;
					if (updateType == 0) {
					    LbapReporter.reportUpgrade(0, 1);
						ToastHelper.makeText(this,
								bundle.getString("desc"), Toast.LENGTH_LONG).showOrCancel();
					}
				}
			} else {
				if (updateType < 2) {
					show = false;
				}
			}
			if (show) {
				UpdateManager manager = UpdateManager.getInstance(this, updateType);
				String url = bundle.getString("url");
				// Keeps the last slash: a url ending in /app.apk gives the name /app.apk.
				String filename = url.substring(url.lastIndexOf('/'));
				manager.setDownloadUrl(url);
				manager.setApkName(filename);
				manager.showUpdateDialog(updateType, bundle.getString("desc"));
			}
		}
	}
}
