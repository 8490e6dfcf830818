/*
 * Checks the phone's Wi-Fi before a device is added and shows one of two warnings: no Wi-Fi or
 * Ethernet, or a current network that is 5 GHz or missing from the scan results. For a 5 GHz
 * network it searches the scan results for the strongest 2.4 GHz network whose SSID starts with
 * the current name minus a trailing 5G tag. If that network is already saved, it offers to switch
 * to it through NetworkEnableCallback, and a ConnectTimeoutTask on this fragment's handler watches
 * the switch. While that task waits, Wi-Fi events leave the page alone. The fragment listens to
 * WifiNetworkHelper from onCreateView to onDestroyView, which also dismisses the dialog, cancels
 * the task and clears the handler.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.util.WifiBand;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.velberia.airpurifier.view.CustomDialog;
import com.velberia.airpurifier.view.CustomDialogAction;
import com.cm.ui.ActionMenu;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.util.Logger;

public class CheckWifiFragment extends BaseFragment implements View.OnClickListener, NetworkListener {

    private StateListener listener;

    private TextView titleView;

    private ImageView iconView;

    private TextView contentView;

    private Button submitButton;

    private int titleRes;

    private CustomDialog dialog;

    /**
     * Which warning the page last drew, so repeated events do not redraw it; null before the first
     * check and after a network that passed.
     */
    private WifiState wifiState;

    private ProgressDialog progressDialog;

    /**
     * Pending switch to a 2.4 GHz network, set by NetworkEnableCallback; while its waiting flag is
     * true, updateWifiState returns at once.
     */
    ConnectTimeoutTask waitTask;

    /**
     * Runs ConnectTimeoutTask; onDestroyView drops all of its queued work.
     */
    final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.error(getClass(), "dev onCreateView");
        View view = inflater.inflate(R.layout.fragment_add_device_check_wifi,
                container, false);
        // Start time for getElapsed, taken on the uptime clock so wall-clock changes do not affect
        // it.
        viewCreatedAt = SystemClock.uptimeMillis();
        initViews(view);
        WifiNetworkHelper.getInstance().registerListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(getClass(), "dev onDestroyView");
        if (dialog != null) {
            dialog.dismiss();
        }
        if (waitTask != null) {
            waitTask.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        wifiState = WifiState.NONE;
        WifiNetworkHelper.getInstance().unregisterListener(this);
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleRes);
        contentView = (TextView) rootView.findViewById(R.id.check_wifi_content);
        iconView = (ImageView) rootView.findViewById(R.id.wifi_icon);

        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        submitButton = (Button) rootView.findViewById(R.id.btnSetupWifi);
        submitButton.setOnClickListener(this);
        updateWifiState();
    }

    private void updateWifiState() {
        // While a switch is pending, connection events are ignored, so only the timeout task
        // decides what the page shows.
        if (waitTask != null && waitTask.waiting) return;
        if (!WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            // Already drawn as disconnected, so nothing is redrawn.
            if (wifiState == WifiState.NONE) return;
            if (dialog != null) dialog.dismiss();
            iconView.setImageResource(R.drawable.wifi_error);
            contentView.setText(getString(R.string.txt_wifi_disconnected));
            wifiState = WifiState.NONE;
            return;
        }
        ScanResult currentAP = WifiNetworkHelper.getInstance().findCurrentScanResult();
        // A current network missing from the scan results gets the same 5 GHz warning, but with no
        // SSID to match there is no search for a twin.
        if (currentAP == null || WifiSecurityUtils.getBand(currentAP) == WifiBand._5G) {
            if (wifiState == WifiState.WIFI_5G) return;
            wifiState = WifiState.WIFI_5G;
            contentView.setText(getString(R.string.txt_wifi_disconnected_5g));
            iconView.setImageResource(R.drawable.wifi_warning);
            if (currentAP == null) return;
            String currentSSID = currentAP.SSID; // 当前wifi的名字
            // Strips a trailing 5G tag along with any underscores, spaces or dashes before it,
            // e.g. "Home_5G" or "Home 5g" becomes "Home".
            String similarSSID = currentSSID.replaceAll("[_\\s-]*5[gG]$", "");
            // 寻找一个二者名称相似的24g网络
            ScanResult targetAP = null;
            // Keeps the result with the highest level among 2.4 GHz networks whose SSID starts
            // with the stripped name and differs from the current one.
            for (ScanResult ap : WifiNetworkHelper.getInstance().getWifiManager().getScanResults()) {
                if (!ap.SSID.startsWith(similarSSID)) continue;
                if (ap.SSID.equals(currentSSID)) continue;
                if (ap.equals(targetAP)) continue;
                if (targetAP != null && ap.level <= targetAP.level) continue;
                if (WifiSecurityUtils.getBand(ap) != WifiBand._24G) continue;
                targetAP = ap;
            }
            if (targetAP == null) return;
            // 二者名称相似的24G网络允许连接
            for (WifiConfiguration existing : WifiNetworkHelper.getInstance().getWifiManager().getConfiguredNetworks()) {
                String ssid = WifiNetworkHelper.getInstance().unquoteSsid(existing.SSID);
                if (!ssid.equals(targetAP.SSID)) continue;
                String bssid = targetAP.BSSID;
                int networkId = existing.networkId;
                if (networkId == -1) continue;
                showDialog(getString(R.string.dialog_unsupported_5g_title),
                        getString(R.string.dialog_unsupported_5g_content_changed, ssid),
                        getString(R.string.dialog_unsupported_5g_btn_changed),
                        new NetworkEnableCallback(this, networkId, bssid),
                        null);
                return;
            }
        } else {
            // Clears the state so that any later warning is drawn again.
            wifiState = null;
        }
    }

    /**
     * The state the page was last drawn for, for the activity's debug log, with the connection it
     * was drawn from: a pending switch to a 2.4 GHz twin, the network type, the SSID and its band,
     * and the milliseconds since the view was built.
     */
    public boolean getConnectState() {
        return waitTask != null && waitTask.waiting;
    }

    public String getWifiStatus() {
        return String.valueOf(wifiState);
    }

    public String getDeviceState() {
        return String.valueOf(WifiNetworkHelper.getInstance().getNetworkType());
    }

    public String getSsidState() {
        return WifiNetworkHelper.getInstance().getSsid();
    }

    public String getBandState() {
        ScanResult current = WifiNetworkHelper.getInstance().findCurrentScanResult();
        return current == null ? null : String.valueOf(WifiSecurityUtils.getBand(current));
    }

    public long getElapsed() {
        // Returns 0 until onCreateView has run.
        return viewCreatedAt == 0 ? 0 : SystemClock.uptimeMillis() - viewCreatedAt;
    }

    private long viewCreatedAt;

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The setup button maps to onRestoreState and the back frame to onSaveState, both called
        // with null.
        if (v.getId() == R.id.btnSetupWifi && listener != null) {
            listener.onRestoreState(null);
        }
        if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onSaveState(null);
        }
    }

    /**
     * Dismisses any open dialog, then builds a new one with a cancel entry and btn running action;
     * listener may be null.
     */
    void showDialog(String title, String message, String btn, CustomDialogAction action, DialogInterface.OnDismissListener listener) {
        if (dialog != null) dialog.dismiss();
        ActionMenu menu = new ActionMenu();
        menu.put("取消", new CancelCallback(this));
        menu.put(btn, action);
        dialog = new CustomDialog(getActivity(), title, message, menu);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    @Override
    public void onMobileStateChanged(int state) {

    }

    @Override
    public void onWifiConnected() {
        // Connect and disconnect both just re-run the check.
        updateWifiState();
    }

    @Override
    public void onWifiDisconnected() {
        updateWifiState();
    }

    final void closeProcessDialog() {
        Logger.info(getClass(), "dev closeProcessDialog");
        // Dismisses only while the activity is alive; if dismiss throws, the reference is dropped
        // so the next show builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                progressDialog = null;
            }
        }
    }

    final void showProcessDialog() {
        Logger.info(getClass(), "dev showProcessDialog");
        // Built once and shown again on later calls; Back cancels it, but touching outside does
        // not.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources()
                    .getString(R.string.dialog_connecting), true,
                    true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }
}
