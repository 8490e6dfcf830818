/*
 * Collects the Wi-Fi credentials the device will use. onCreateView reads the current network's
 * scan result: an open network gets a notice layout naming the SSID, while a secured or undetected
 * network gets a password form. Clicking add checks the password against the security type, then
 * advances with onRestoreState; the back button calls onSaveState. buildResultBundle turns the
 * form into ssid and passwd entries. A network listener, registered on view creation and removed
 * on view destruction, keeps the shown SSID current.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.Character.UnicodeBlock;

import com.galbemex.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.view.MonitorSizeLayout;
import com.velberia.airpurifier.util.WifiSecurity;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.KeyboardUtil;
import com.xxx.framework.util.Logger;

public class AddDeviceWifiFragment extends BaseFragment implements
		View.OnClickListener, NetworkListener {

	private TextView wifiNameView;
	private CheckBox showPasswordCheckBox;
	private StateListener mStartListener;
	EditText passwordInput;
	private Button addButton;
	private TextView titleView;
	private int titleResId;
	/**
	 * True only when the scan result reported no security; it decides both the layout and whether
	 * buildResultBundle reads the password field.
	 */
	private boolean openNetwork;
	private ScanResult scanResult;
	/**
	 * Set only on the open-network path, and only when an SSID is available; otherwise it stays
	 * null and is written as the ssid entry.
	 */
	private String wifiName;

	final private String huaweiBrand = "HUAWEI";
	final private String modelH60 = "H60-L02";
	final private String modelMt7 = "HUAWEI MT7-TL00";
	final private String modelP7 = "HUAWEI P7-L09";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Stays null when no scan result matches the current network, and the branches below then
		// treat the network as secured.
		WifiSecurity sercurity = null;
		scanResult = WifiNetworkHelper.getInstance().findCurrentScanResult();
		if (scanResult!=null) {

			sercurity = WifiSecurityUtils.getSecurityType(scanResult);
		}
		View root;

		if (sercurity != null) {

			if (sercurity == WifiSecurity.NONE) {

				root = inflater.inflate(R.layout.fragment_add_device_step_3_2,
						container, false);
				openNetwork= true;

				// The notice layout has no password field, so passwordInput, wifiNameView and the
				// show-password box stay null on this path.
				setNoticeText(root);
			}else
			{
				root = inflater.inflate(R.layout.fragment_add_device_step_3,
						container, false);
				openNetwork= false;
				initPasswordViews(root);
			}
		}else
		{
			root = inflater.inflate(R.layout.fragment_add_device_step_3,
					container, false);
			openNetwork= false;
			initPasswordViews(root);

		}

		// Both layouts assign addButton before this point, and setClickListeners dereferences it.
		setClickListeners(root);
		// Paired with unregisterListener in onDestroyView; until then the Wi-Fi callbacks can
		// touch the views found here.
		WifiNetworkHelper.getInstance().registerListener(this);

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		WifiNetworkHelper.getInstance().unregisterListener(this);
	}

	/**
	 * Must be called before onCreateView, since initPasswordViews reads titleResId while building
	 * the form.
	 */
	public void setTitleResId(int resId) {
		this.titleResId = resId;

	}

	private void setNoticeText(View root) {
		root.findViewById(R.id.wifi_notic_layout);

		TextView wifi_notic_1 = (TextView) root
				.findViewById(R.id.wifi_notic_1);

		addButton = (Button) root.findViewById(R.id.btnAddStep3);
		int length = 0;
		if (WifiNetworkHelper.getInstance().getSsid()!=null) {
			wifiName = WifiNetworkHelper.getInstance().getSsid();
		  // length counts the single-character pieces of the SSID; names over 5 pieces with CJK
		  // text, or over 10 without, get the second wording. For example, an 8-letter Latin SSID
		  // gets content_1 and an 8-character CJK SSID gets content_2.
		  String str[] = wifiName.split("");
			 length = str.length;
			if (containsChinese(wifiName)) {
				if (length>5) {
					wifi_notic_1.setText(String.format(getString(R.string.txt_add_device_step3_2_content_2),wifiName));
				}else {
					wifi_notic_1.setText(String.format(getString(R.string.txt_add_device_step3_2_content_1),wifiName));
				}
			}else {
						if (length>10) {
							wifi_notic_1.setText(String.format(getString(R.string.txt_add_device_step3_2_content_2),wifiName));
						}else {
							wifi_notic_1.setText(String.format(getString(R.string.txt_add_device_step3_2_content_1),wifiName));
						}

			}
		}


	}

	/**
	 * General punctuation, CJK symbols and halfwidth/fullwidth forms count as well as ideographs,
	 * so a Latin SSID with an en dash returns true; an empty string returns false.
	 */
	public boolean containsChinese(String strName) {
	    char[] ch = strName.toCharArray();
	    boolean isChinese = false;
	    // true once any character is in one of these blocks
	    for (int i = 0; i < ch.length; i++) {
		char c = ch[i];
		UnicodeBlock ub = UnicodeBlock.of(c);
		isChinese |= ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
			|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
			|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
			|| ub == UnicodeBlock.GENERAL_PUNCTUATION
			|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
			|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	    }
	    return isChinese;
	}

	private void initPasswordViews(View root) {

		titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);

		// A zero title id throws when debug logging is on; otherwise a fallback string resource is
		// shown.
		if (titleResId == 0) {
			if (Logger.isDebugEnabled()) {
				throw new RuntimeException(
						"jdoe 测试用崩溃 resId = 0 "
								+ ((ActivityAddDevice) getActivity()).changePassword);
			}
			titleResId = R.string.xlistview_footer_hint_ready;
		}

		titleView.setText(titleResId);

		addButton = (Button) root.findViewById(R.id.btnAddStep3);
		wifiNameView = ((TextView) root.findViewById(R.id.txtWifiName));

		passwordInput = ((EditText) root.findViewById(R.id.txtWifiPasswd));
		// 输入类型（number：只能输入数字，text：输入普通文本，phone：拨号键盘，datetime：时间日期键盘）
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// The input-type flags just set are the ones the show-password listener applies when
		// checked, so the password starts visible; focus then goes to this field.
		passwordInput.requestFocus();

		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));

		showPasswordCheckBox = (CheckBox) root
				.findViewById(R.id.show_wifi_password);
		showPasswordCheckBox
				.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		final View titleLayout = root.findViewById(R.id.title_layout);
		final View wifiInfoView = root.findViewById(R.id.wifi_info);
		final View stepImage = root.findViewById(R.id.step_image);
		// This is the info view's live LayoutParams object, and the keyboard listener edits its
		// bottom margin in place.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wifiInfoView
				.getLayoutParams();
		MonitorSizeLayout layout = (MonitorSizeLayout) root
				.findViewById(R.id.monitor_size_layout);
		layout.setKeyBoardListener(new KeyboardVisibilityListener(this,
				params, wifiInfoView, titleLayout, stepImage));

		if (WifiNetworkHelper.getInstance().getSsid()!=null) {
			wifiNameView.setText(WifiNetworkHelper.getInstance().getSsid());
		}

	}

	/**
	 * Null or empty is blank, and only space, tab, CR and LF count as blank characters, so a
	 * string holding a non-breaking space is not blank.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	private void setClickListeners(View v) {
		v.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setStepListener(StateListener listener) {
		mStartListener = listener;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnAddStep3) {

			// Checks run only for non-open networks, and the scan result is looked up again here
			// rather than reusing the field set in onCreateView.
			if (openNetwork==false) {
				ScanResult scanResult = WifiNetworkHelper.getInstance()
						.findCurrentScanResult();
				WifiSecurity sercurity = null;
				if (scanResult!=null) {

					sercurity = WifiSecurityUtils.getSecurityType(scanResult);
				}
				// A missing scan result leaves sercurity null, which still counts as secured: a
				// non-blank password is required, but the WEP and PSK length checks are skipped.
				if (sercurity != WifiSecurity.NONE) {
					// For a blank password, a toast is shown, result code 4 and step 7 go to the
					// activity, and the step does not advance.
					if (isBlank(passwordInput.getText().toString())) {
						ToastHelper
								.INSTANCE
								.makeTextFromResource(v.getContext(),
										R.string.toast_no_password_content,
										Toast.LENGTH_SHORT)
								.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
								.showOrCancel();
						((ActivityAddDevice) getActivity()).setResultCode(4);
						((ActivityAddDevice) getActivity()).reportStep(7);
						return;
					}

					// WEP needs at least 5 characters and the PSK types need 8, so a 7-character
					// WPA2 password gets the eight-length toast, result code 5 and step 8.
					if (sercurity == WifiSecurity.WEP) {
						if (passwordInput.getText().length() < 5) {
							ToastHelper
									.INSTANCE
									.makeTextFromResource(v.getContext(),
											R.string.toast_less_five_length,
											Toast.LENGTH_SHORT)
									.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
									.showOrCancel();

							((ActivityAddDevice) getActivity()).setResultCode(5);
							((ActivityAddDevice) getActivity()).reportStep(8);
							return;
						}
					} else if (sercurity == WifiSecurity.PSK_UNKNOWN
							|| sercurity == WifiSecurity.PSK_WPA
							|| sercurity == WifiSecurity.PSK_WPA2
							|| sercurity == WifiSecurity.PSK_WPA_WPA2) {
						if (passwordInput.getText().length() < 8) {
							ToastHelper
									.INSTANCE
									.makeTextFromResource(v.getContext(),
											R.string.toast_less_eight_length,
											Toast.LENGTH_SHORT)
									.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
									.showOrCancel();

							((ActivityAddDevice) getActivity()).setResultCode(5);
							((ActivityAddDevice) getActivity()).reportStep(8);
							return;
						}
					}
				}


			}
			// Reached for open networks and for passwords that pass; no bundle is passed, and the
			// credentials are exposed through buildResultBundle instead.
			if (mStartListener != null) {


				mStartListener.onRestoreState(null);
			}

		} else if (v.getId() == R.id.FrameLayoutReturn) {
			if (mStartListener != null) {
				mStartListener.onSaveState(null);
			}
		}
		// Runs for every click, including back, and is skipped on the open-network layout, where
		// passwordInput is null.
		if (passwordInput != null) {
			KeyboardUtil.hideKeyboard(getActivity(), passwordInput);
		}
	}

	@Override
	public void onMobileStateChanged(int type) {

	}

	@Override
	public void onWifiConnected() {
		if (wifiNameView != null) {
			wifiNameView.setText(WifiNetworkHelper.getInstance().getSsid());
		}

	}

	@Override
	public void onWifiDisconnected() {

		// Clears the shown SSID, so a secured-network bundle built now would carry an empty ssid.
		if (wifiNameView != null) {
			wifiNameView.setText("");
			wifiNameView.setEnabled(true);
		}

	}

	/**
	 * Secured networks read both fields and return an empty bundle if the fields were never bound.
	 * Open networks put wifiName with an empty passwd. The password is stored as typed, without
	 * encoding.
	 */
	public Bundle buildResultBundle() {
		Bundle bundle = new Bundle();
		String wifiPassword = "";
		if (openNetwork==false) {

			String name = "";
			if (passwordInput != null && wifiNameView != null) {
				wifiPassword = passwordInput.getText().toString();
				name = wifiNameView.getText().toString();
				bundle.putString("ssid", name);
				bundle.putString("passwd", wifiPassword);
			}
		}else {
			bundle.putString("ssid", wifiName);
			bundle.putString("passwd", "");
		}

		return bundle;
	}
}
