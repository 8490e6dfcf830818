/*
 * Runs the multi-step wizard that puts a device on wifi, swapping step fragments inside
 * R.id.content. onCreate picks one starting step from the intent flags: set password, change
 * password, change name, offline prompt, or plain add, which goes to the wifi list. Each step gets
 * a listener object that calls back into the package-private show methods to move on. setStep
 * keeps the current and previous step numbers, which reportStep sends along with the wifi details
 * gathered by updateWifiInfo, and finish sends a summary report. While resumed, the activity
 * listens for network changes, and in plain add mode checkWifiState can redirect to the connecting
 * step or the wifi list.
 */
package com.velberia.airpurifier.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.adddevice.ApFragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceWifiFragment;
import com.velberia.airpurifier.activity.adddevice.ChangeDeviceNameFragment;
import com.velberia.airpurifier.activity.adddevice.ChangePwdPromoteFragment;
import com.velberia.airpurifier.activity.adddevice.CheckWifiFragment;
import com.velberia.airpurifier.activity.adddevice.DeviceNameFragment;
import com.velberia.airpurifier.activity.adddevice.OfflinePromoFragment;
import com.velberia.airpurifier.activity.adddevice.SetPasswordFragment;
import com.velberia.airpurifier.activity.adddevice.WaitingFragment;
import com.velberia.airpurifier.activity.adddevice.WifiStepOneFragment;
import com.velberia.airpurifier.activity.adddevice.WifiStepTwoFragment;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.WifiBand;
import com.velberia.airpurifier.util.WifiSecurity;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.Logger;

public class ActivityAddDevice extends AirpurifierBaseActivity implements NetworkListener {

    private FragmentManager fragmentManager;

    private OfflinePromoFragment offlineFragment;
    private ChangeDeviceNameFragment changeNameFragment;
    private ChangePwdPromoteFragment changePasswordFragment;
    private SetPasswordFragment setPasswordFragment;
    private WaitingFragment countdownFragment;
    private AddDeviceWifiFragment wifiListFragment;
    private WifiStepOneFragment powerOffFragment;
    private DeviceNameFragment passwordFragment;
    private ApFragment apFragment;
    /**
     * Package-private and, unlike most steps, rebuilt on every showApSsidStep. showCountdownStep
     * starts its configuration, and the back key or a rebuild stops it.
     */
    WifiStepTwoFragment apSsidFragment;
    private CheckWifiFragment connectingFragment;

    /**
     * Public. When set, most step titles use the change-password string instead of the ready hint.
     */
    public boolean changePassword = false;
    private boolean unauthorized = false;
    private boolean offlineMode = false;
    private boolean changeName = false;
    private boolean setPasswd = false;

    /**
     * Seconds since the epoch, set once in registerCloseReceiver and sent with every step report.
     */
    private int startTime;
    private String ssid;
    private String bssid;
    private String password;

    /**
     * Report code for the current network's security: 0 none, 1 WEP, 2 PSK unknown, 3 WPA, 4 WPA2,
     * 5 WPA/WPA2, 6 EAP. It keeps its previous value when no scan result is found.
     */
    private int securityType;

    /**
     * 1 -- 2.4G, 2 -- 5G
     */
    private int bandType;

    /**
     * Step numbers used here: 1 initial add, 2 wifi list, 3 power off, 4 AP ssid, 5 countdown, 6
     * AP, 7 password, 9 connecting, 10 to 13 the flag-selected starting steps, and 14 and 15 for
     * connect and wifi failures. 0 means no step has been set yet.
     */
    private int currentStep;
    private int previousStep;

    /**
     * Values read by reportExit for the summary report. resultCode becomes 3 on cancelSetup and
     * can also be set through setResultCode.
     */
    int resultCode;
    int connectResult;
    int connectDuration;
    int retryCount;
    int errorCode;
    int pairResult;
    int firmwareResult;
    int deviceType;
    int signalLevel;
    int channel;
    String deviceMac;
    String deviceModel;

    /**
     * Registered in onCreate; onDestroy unregisters it and clears the field, so it is not
     * unregistered twice.
     */
    BroadcastReceiver closeReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so the network callbacks follow
        // the resumed state.
        WifiNetworkHelper.getInstance().registerListener(this);
        // Checks again on resume, because the network may have changed while the screen was
        // paused.
        checkWifiState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WifiNetworkHelper.getInstance().unregisterListener(this);
    }

    /**
     * Counts showApStep calls; the AP step lets the user go back only from its second showing on.
     */
    private int showCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole wizard, so the timed steps run with the display awake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_activity_add_device);
        // Besides registering the receiver, this records startTime and the first wifi info before
        // any step is reported.
        registerCloseReceiver();
        fragmentManager = this.getSupportFragmentManager();
        unauthorized = getIntent().getBooleanExtra("AddDeviceUnAuth", false);
        setPasswd = getIntent().getBooleanExtra("setPasswd", false);
        changePassword = getIntent().getBooleanExtra("to_change_password",
                false);
        changeName = getIntent().getBooleanExtra("to_change_name", false);
        offlineMode = getIntent().getBooleanExtra("to_offline_promote", false);

        // Runs before a starting step is chosen. With currentStep still 0 it cannot open the wifi
        // list, but in plain add mode it may show the connecting step and set wifi5gAttempted.
        checkWifiState();
        // If checkWifiState already showed the connecting step, no starting step is added.
        // Otherwise the flags are tested in this order, so unauthorized beats change password,
        // then change name, then offline. For example, with both to_change_password and
        // to_change_name set, the step is 12.
        if (!wifi5gAttempted) {
            if (unauthorized) {
                setStep(10);
                showSetPasswordStep();
            } else if (changePassword) {
                setStep(12);
                showChangePasswordStep();
            } else if (changeName) {
                setStep(11);
                showChangeNameStep();
            } else if (offlineMode) {
                setStep(13);
                showOfflineStep();
            } else {
                // Step 1 is recorded first, so the wifi list report carries previous step 1 and
                // current step 2.
                setStep(1);
                showWifiListStep();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * Each show method follows one pattern: hide the other steps, add the fragment with its
     * listener on first use or show the existing one, set the title, commit, then record the step
     * and report.
     */
    final void showConnectingStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (connectingFragment == null) {
            connectingFragment = new CheckWifiFragment();
            tranaction.add(R.id.content, connectingFragment);
            connectingFragment
                    .setListener(new AddDeviceStepListener(ActivityAddDevice.this));
        } else {
            tranaction.show(connectingFragment);
        }

        Logger.info(getClass(), "dbg onWifiConnectLost" + connectingFragment.getConnectState() + " "
                + connectingFragment.getWifiStatus() + " "
                + connectingFragment.getDeviceState()
                + connectingFragment.getSsidState() + " "
                + connectingFragment.getBandState() + " "
                + connectingFragment.getElapsed());

        connectingFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);

        // commitAllowingStateLoss lets a step change from a network callback go through even after
        // the activity state has been saved; that change may be lost if the state is later
        // restored.
        tranaction.commitAllowingStateLoss();
        setStep(9);
        reportStep(1);
    }

    final void showCountdownStep() {
        // Starts the AP configuration of the ssid step before switching to the countdown.
        if (apSsidFragment != null) {
            apSsidFragment.startConfig();
        }
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        // hideAllSteps has just removed and nulled countdownFragment, so this branch always builds
        // a new one with a fresh 60-second timeout and listener.
        if (countdownFragment == null) {
            countdownFragment = new WaitingFragment();
            countdownFragment.setTimeoutSeconds(60);
            tranaction.add(R.id.content, countdownFragment);
            countdownFragment
                    .setListener(new AddDeviceBindCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(countdownFragment);
        }
        countdownFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commitAllowingStateLoss();

        setStep(5);
        reportStep(1);
    }

    final void showApStep(int failed_index) {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        showCount++;
        if (apFragment == null) {
            apFragment = new ApFragment();
            tranaction.add(R.id.content, apFragment);
            apFragment
                    .setListener(new AddDeviceCallbackThree(ActivityAddDevice.this));
        } else {
            tranaction.show(apFragment);
        }
        apFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);

        // Back is allowed only from the second showing. For example, showCount 1 on the first
        // entry gives false, and 2 after a retry gives true.
        apFragment.setCanGoBack(showCount > 1);

        tranaction.commitAllowingStateLoss();
        setStep(6);

        // Maps the caller's failure index to a report code: 1 to 1, 2 to 12, 3 to 14, 4 to 13, 5
        // to 18. Any other value reports -1.
        int report_index = -1;
        if (failed_index == 1) {
            report_index = 1;
        }
        if (failed_index == 2) {
            report_index = 12;
        }
        if (failed_index == 4) {
            report_index = 13;
        }
        if (failed_index == 3) {
            report_index = 14;
        }
        if (failed_index == 5) {
            report_index = 18;
        }
        reportStep(report_index);
    }

    final void showPowerOffStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (powerOffFragment == null) {
            powerOffFragment = new WifiStepOneFragment();
            tranaction.add(R.id.content, powerOffFragment);
            powerOffFragment
                    .setStepListener(new AddDeviceTimedCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(powerOffFragment);
        }
        powerOffFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commitAllowingStateLoss();
        setStep(3);
        reportStep(1);
    }

    /**
     * Only shows a confirm dialog; AddDeviceCancelClickListener is handed to the confirm button,
     * wrapped together with the dialog.
     */
    final void showPowerOffDialog() {
        showConfirmDialog(R.string.dlg_title_confirm_power_off,
                R.string.dlg_desc_confirm_power_off,
                R.drawable.diagram_confirm_power_off,
                new AddDeviceCancelClickListener(ActivityAddDevice.this));
    }

    final void showApSsidStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);

        // The ssid step is rebuilt on each entry. An existing one first has its configuration
        // stopped and is removed in the same transaction.
        if (apSsidFragment != null) {
            apSsidFragment.stopConfig();
            tranaction.remove(apSsidFragment);
            apSsidFragment = null;
        }
        apSsidFragment = new WifiStepTwoFragment();

        // The new fragment needs the wifi list's result bundle. Without a list, only a short toast
        // appears: the transaction is never committed, the other steps stay visible, and no step
        // is recorded.
        if (wifiListFragment == null) {
            ToastHelper.INSTANCE.makeText(ActivityAddDevice.this, "没有SSID", Toast.LENGTH_SHORT).showOrCancel();
        } else {
            apSsidFragment.setTimeoutSeconds(60);
            apSsidFragment.setArguments(wifiListFragment.buildResultBundle());
            tranaction.add(R.id.content, apSsidFragment);
            apSsidFragment
                    .setStepListener(new AddDeviceTimedCallbackLong(ActivityAddDevice.this));
            apSsidFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                    : R.string.xlistview_footer_hint_ready);
            tranaction.commitAllowingStateLoss();
            setStep(4);
            reportStep(1);
        }
    }

    final void showWifiModelDialog() {
        showConfirmDialog(R.string.dlg_title_confirm_wifi_model,
                R.string.dlg_desc_confirm_wifi_model,
                R.drawable.diagram_confirm_wifi_model,
                new AddDeviceRetryClickListener(ActivityAddDevice.this));
    }

    private void showConfirmDialog(int titleId, int descId, int imageId,
            View.OnClickListener onClick) {
        // The dialog is cancelable by the back key and by touching outside it, as well as through
        // the confirm button.
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dlg_add_device_step_x_confirm, null);
        ((TextView) view.findViewById(R.id.title)).setText(titleId);
        ((TextView) view.findViewById(R.id.desc)).setText(descId);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(imageId);
        ((Button) view.findViewById(R.id.confirm)).setOnClickListener(new DialogDismissClickListener(
                this, dialog, onClick));
        // The content view is set after show, because an AlertDialog builds its own content when
        // first shown, and that content would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * True only when fewer than timeout ms have passed since time (an uptimeMillis value) and the
     * server reports no devices. For example, time 10000, now 10800, timeout 1000 and zero devices
     * give true; any device gives false.
     */
    boolean isRecentlyClicked(long time, int timeout) {
        long delta = SystemClock.uptimeMillis() - time;
        int size = DeviceManager.getInstance().getServerDeviceCount();
        return delta < timeout && size == 0;
    }

    final void showWifiListStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (wifiListFragment == null) {
            wifiListFragment = new AddDeviceWifiFragment();
            tranaction.add(R.id.content, wifiListFragment);
            wifiListFragment
                    .setStepListener(new AddDeviceUnbindCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(wifiListFragment);
        }
        wifiListFragment.setTitleResId(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commitAllowingStateLoss();
        setStep(2);
        reportStep(1);
    }

    void showPasswordStep(Bundle bundle) {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (passwordFragment == null) {
            passwordFragment = new DeviceNameFragment();
            tranaction.add(R.id.content, passwordFragment);
            passwordFragment
                    .setStepListener(new AddDeviceCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(passwordFragment);
        }
        // Merges the incoming bundle into any existing arguments instead of replacing them,
        // because setArguments can throw once the fragment is active. Keys that arrive later
        // overwrite earlier ones.
        Bundle bd = passwordFragment.getArguments();
        if (bd != null) {
            bd.putAll(bundle);
        } else {
            passwordFragment.setArguments(bundle);
        }
        passwordFragment.setTitleResId(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commitAllowingStateLoss();
        setStep(7);
        reportStep(1);
    }

    /**
     * Unlike the other steps it uses a plain commit. Like the other flag-selected starting steps,
     * it records no step and sends no report itself.
     */
    private void showSetPasswordStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (setPasswordFragment == null) {
            setPasswordFragment = new SetPasswordFragment();
            tranaction.add(R.id.content, setPasswordFragment);
            // The setPasswdFlag bundle is attached only when the fragment is first built.
            if (setPasswd) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("setPasswdFlag", setPasswd);
                setPasswordFragment.setBundle(bundle);
            }
            setPasswordFragment
                    .setListener(new AddDeviceFinishCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(setPasswordFragment);
        }
        setPasswordFragment.setTitleRes(setPasswd ? R.string.hint_device_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commit();
    }

    private void showChangeNameStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (changeNameFragment == null) {
            changeNameFragment = new ChangeDeviceNameFragment();
            tranaction.add(R.id.content, changeNameFragment);
            changeNameFragment.setCallback(new AddDeviceFinishCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(changeNameFragment);
        }
        tranaction.commitAllowingStateLoss();
    }

    final void showChangePasswordStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (changePasswordFragment == null) {
            changePasswordFragment = new ChangePwdPromoteFragment();
            tranaction.add(R.id.content, changePasswordFragment);
            changePasswordFragment
                    .setListener(new AddDeviceLoginCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(changePasswordFragment);
        }
        changePasswordFragment.setTitleRes(changePassword ? R.string.txt_change_dev_password
                : R.string.xlistview_footer_hint_ready);
        tranaction.commitAllowingStateLoss();
    }

    private void showOfflineStep() {
        FragmentTransaction tranaction = fragmentManager.beginTransaction();
        hideAllSteps(tranaction);
        if (offlineFragment == null) {
            offlineFragment = new OfflinePromoFragment();
            tranaction.add(R.id.content, offlineFragment);
            offlineFragment
                    .setWizardListener(new AddDeviceLoginRetryCallback(ActivityAddDevice.this));
        } else {
            tranaction.show(offlineFragment);
        }
        // The offline step always uses its own title, regardless of changePassword.
        offlineFragment.setTitleRes(R.string.txt_title_offline_device);
        tranaction.commitAllowingStateLoss();
    }

    /**
     * Every step fragment that exists is hidden here, except that countdownFragment is removed and
     * dropped, so it stops listening for signals and is rebuilt the next time it is shown.
     */
    private void hideAllSteps(FragmentTransaction ft) {
        if (connectingFragment != null) {
            ft.hide(connectingFragment);
        }
        if (countdownFragment != null) {
            ft.remove(countdownFragment);
            countdownFragment = null;
        }
        if (powerOffFragment != null) {
            ft.hide(powerOffFragment);
        }
        if (apSsidFragment != null) {
            ft.hide(apSsidFragment);
        }
        if (wifiListFragment != null) {
            ft.hide(wifiListFragment);
        }
        if (passwordFragment != null) {
            ft.hide(passwordFragment);
        }
        if (setPasswordFragment != null) {
            ft.hide(setPasswordFragment);
        }
        if (changeNameFragment != null) {
            ft.hide(changeNameFragment);
        }
        if (changePasswordFragment != null) {
            ft.hide(changePasswordFragment);
        }
        if (offlineFragment != null) {
            ft.hide(offlineFragment);
        }
        if (apFragment != null) {
            ft.hide(apFragment);
        }
    }

    /**
     * Connect and disconnect both run checkWifiState again, which reads fresh network info.
     */
    @Override
    public void onWifiConnected() {
        Logger.info(getClass(),"dbg onWifiConnected");
        checkWifiState();
    }

    @Override
    public void onWifiDisconnected() {
        checkWifiState();
    }

    /**
     * Package-private; set when checkWifiState shows the connecting step and cleared when it falls
     * back to the wifi list, so one network change triggers that step at most once.
     */
    boolean wifi5gAttempted = false;

    /**
     * Acts only in plain add mode. Without wifi or ethernet, the connecting step is shown once,
     * guarded by wifi5gAttempted. On a network, a missing scan result, or a 2.4G network after an
     * attempt, resets the flag and returns to the wifi list, unless that list is already shown or
     * onCreate has not yet shown a starting step. A 5G network not yet attempted shows
     * the connecting step. Any other case leaves the screen as it is.
     */
    private void checkWifiState() {
        // Refreshes ssid, bssid, security and band first, so later reports carry current values.
        updateWifiInfo();
        if (!changeName && !changePassword && !unauthorized && !offlineMode
                && !setPasswd) {
            if (!WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
                if (!wifi5gAttempted) {
                    wifi5gAttempted = true;
                    showConnectingStep();
                }
            } else {
                ScanResult currentResult = WifiNetworkHelper.getInstance()
                        .findCurrentScanResult();
                if (currentResult == null
                        || (wifi5gAttempted && WifiSecurityUtils.getBand(currentResult) == WifiBand._24G)) {
                    wifi5gAttempted = false;
                    if (currentStep != 0 && currentStep != 2) {
                        showWifiListStep();
                    }
                } else if (!wifi5gAttempted
                        && WifiSecurityUtils.getBand(currentResult) == WifiBand._5G) {
                    // a 5G network is connected: show the wifi check step
                    wifi5gAttempted = true;
                    showConnectingStep();
                }
            }
        }
    }

    /**
     * Mobile data changes are ignored.
     */
    @Override
    public void onMobileStateChanged(int state) {
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back reports 4 and stops any running AP configuration, then default handling
        // continues.
        if (key == KeyEvent.KEYCODE_BACK) {
            reportStep(4);
            if (apSsidFragment != null) {
                apSsidFragment.stopConfig();
            }
        }
        return super.onKeyDown(key, event);
    }

    @Override
    public void finish() {
        reportExit();
        super.finish();
    }

    public void setPassword(String string) {
        password = string;
    }

    public void cancelSetup() {
        // Sets result 3 and reports index 6 before finishing, so the summary from finish carries
        // resultCode 3.
        resultCode = 3;
        reportStep(6);
        finish();
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    final void setStep(int step) {
        // The step before the change becomes previousStep, so each report describes a move; for
        // example, setStep(1) then setStep(2) reports 1 to 2.
        previousStep = currentStep;
        currentStep = step;
    }

    private void reportExit() {
        // Only the password length is sent, 0 when no password was set.
        LbapReporter.reportAddDevice(resultCode, connectResult, connectDuration,
                retryCount, errorCode, pairResult, firmwareResult, deviceType, signalLevel,
                channel, ssid, securityType, bandType, bssid,
                password == null ? 0 : password.length());
    }

    public void reportStep(int fail_index) {
        LbapReporter.reportAddDeviceV2(previousStep, currentStep, fail_index, startTime, deviceModel, deviceMac, ssid,
                securityType, bandType, bssid, null);
    }

    private void registerCloseReceiver() {
        updateWifiInfo();
        // Seconds since the epoch, narrowed to int.
        startTime = (int) (System.currentTimeMillis() / 1000);
        closeReceiver = new HomeKeyReceiver2(this);
        // The filter matches the broadcast sent when system dialogs close, which a home key press
        // also sends.
        registerReceiver(closeReceiver, new IntentFilter(
                "android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    private void updateWifiInfo() {
        // Any failure while reading network info is ignored, so the fields keep their earlier
        // values. bandType changes only for a 2.4G or 5G result.
        try {
            ssid = WifiNetworkHelper.getInstance().getSsid();
            bssid = WifiNetworkHelper.getInstance().getBssid();

            ScanResult scanResult = WifiNetworkHelper.getInstance().findCurrentScanResult();
            if (null != scanResult) {
                WifiSecurity wifiSecurity = WifiSecurityUtils.getSecurityType(scanResult);
                if (wifiSecurity == WifiSecurity.NONE) {
                    securityType = 0;
                } else if (wifiSecurity == WifiSecurity.WEP) {
                    securityType = 1;
                } else if (wifiSecurity == WifiSecurity.PSK_UNKNOWN) {
                    securityType = 2;
                } else if (wifiSecurity == WifiSecurity.PSK_WPA) {
                    securityType = 3;
                } else if (wifiSecurity == WifiSecurity.PSK_WPA2) {
                    securityType = 4;
                } else if (wifiSecurity == WifiSecurity.PSK_WPA_WPA2) {
                    securityType = 5;
                } else if (wifiSecurity == WifiSecurity.EAP) {
                    securityType = 6;
                }

                WifiBand bandEnum = WifiSecurityUtils.getBand(scanResult);
                if (bandEnum != null) {
                    if (bandEnum == WifiBand._24G) {
                        bandType = 1;
                    } else if (bandEnum == WifiBand._5G) {
                        bandType = 2;
                    }
                }
            }
        } catch(Exception ex) {
            // ignore
        }
    }

    public void showWifiFailed() {
        // Sets currentStep directly instead of through setStep, so previousStep keeps the value
        // from the last setStep call and the report pairs it with 15.
        currentStep = 15;
        reportStep(1);
    }

    public void showConnectFailed() {
        // Same as showWifiFailed but with step 14.
        currentStep = 14;
        reportStep(1);
    }
}
