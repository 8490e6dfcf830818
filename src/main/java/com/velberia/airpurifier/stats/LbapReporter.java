/*
 * Builds analytics records as key=value pairs joined by &, most starting with uptime in Unix
 * seconds, and hands each to KInfocClient under a table name such as lbap_adddev. Every method is
 * static and keeps no state of its own. Eleven reports first check the user_data_upload pref and
 * send nothing when it is false; the rest send regardless. Most send with reportDataNow, while the
 * share, upgrade, upgrade-result, setting, delete-device, install and auto-start reports use
 * reportData. Some reports also read values at call time: the add_new_device_runcounts pref, the
 * current network type or the cloud connection state.
 */
package com.velberia.airpurifier.stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import com.galbemex.device.AppPrefs;
import com.galbemex.device.CloudDeviceModel;
import com.cm.base.app.AppContext;
import com.cm.kinfoc.HashUtil;
import com.cm.kinfoc.KInfocClient;
import com.cm.kinfoc.NetworkUtil;
import com.xxx.framework.network.NetworkType;
import com.xxx.framework.network.WifiNetworkHelper;

public class LbapReporter {
    /**
     * Sends the five counters unchanged to lbap_devamount.
     */
    public static void reportDeviceAmount(int addAmount, int addLan, int otherLan, int lanTime, int netError) {
        // The pref defaults to true, so a device that never stored user_data_upload still reports;
        // only an explicit false suppresses the record.
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            // Locale.US keeps the %d digits ASCII whatever the device locale is; uptime is whole
            // seconds by integer division, e.g. 12,345,678 ms gives 12345.
            String msg = String.format(Locale.US, "uptime=%d&addamount=%d&addlan=%d&otherlan=%d&lantime=%d&neterror=%d",
                    System.currentTimeMillis() / 1000,
                    addAmount,
                    addLan,
                    otherLan,
                    lanTime,
                    netError);
            KInfocClient.getInstance().reportDataNow("lbap_devamount", msg);
        }
    }

    /**
     * The result and responsetime fields are always sent as 0; deviceId is written as given, and a
     * null prints as the text null.
     */
    public static void reportAppControl(int wifi, int command, String deviceId) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&wifi=%d&command=%d&result=%d&responsetime=%d&deviceid=%s",
                    System.currentTimeMillis() / 1000,
                    wifi,
                    command,
                    0,
                    0,
                    deviceId);
            KInfocClient.getInstance().reportDataNow("lbap_appctrl", msg);
        }
    }

    /**
     * A single click code for lbap_uiclick, behind the same upload pref.
     */
    public static void reportUiClick(int click) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&click=%d",
                    System.currentTimeMillis() / 1000,
                    click);
            KInfocClient.getInstance().reportDataNow("lbap_uiclick", msg);
        }
    }

    /**
     * Sends the add-device record: the guide flags, step0 to step4, scan time, naming and password
     * flags and Wi-Fi details, with runcounts taken from the add_new_device_runcounts pref.
     */
    public static void reportAddDevice(int errorGuide, int wifiGuide, int step0, int step1, int step2, int step3,
                                       int scanTime, int step4, int named, int password, String wifiSSID,
                                       int capabilities, int wifiType, String wifiMac, int isPwd ) {
        // runcounts is read from a pref rather than passed in.
        final boolean uploadEnabled = AppPrefs.getInstance().getBoolean("user_data_upload", true);
        final int runCounts = AppPrefs.getInstance().getInt("add_new_device_runcounts");
        if (uploadEnabled) {
            // Values fill the seventeen placeholders strictly by position, so a new key needs its
            // argument inserted at the same place in the list.
            String msg = String.format(Locale.US, "uptime=%d&errorguide=%d&wifiguide=%d&step0=%d&step1=%d&step2=%d&step3=%d" +
                            "&scantime=%d&step4=%d&named=%d&password=%d&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d",
                    System.currentTimeMillis() / 1000,
                    errorGuide,
                    wifiGuide,
                    step0,
                    step1,
                    step2,
                    step3,
                    scanTime,
                    step4,
                    named,
                    password,
                    runCounts,
                    wifiSSID,
                    capabilities,
                    wifiType,
                    wifiMac,
                    isPwd);
            KInfocClient.getInstance().reportDataNow("lbap_adddev", msg);
        }
    }

	/**
     * operation        操作
     * setting_id       设置项
     * deviceid         设备id
     * named            命名
     * runcounts        使用次数
     * wifi_ssid        热点ssid
     * capabilities     wifi安全加密
     * wifi_type        wifi类型
     * wifi_mac         wifi mac
     * is_pwd           密码长度
     * phash            hash(密码)
     */
    public static void reportAddDeviceV2(int pageSource, int pageId, int operation, int settingId, String deviceId,
                                         String named, String wifiSsid, int capabilities, int wifiType, String wifiMac, String password) {
        // Like reportAddDevice, this report is sent only while the user_data_upload pref is true.
        if (!AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            return;
        }
        // Read only after the upload check, unlike reportAddDevice, which reads the count before
        // checking.
        final int runCounts = AppPrefs.getInstance().getInt("add_new_device_runcounts");
        // A null password gives is_pwd 0 and an empty phash; otherwise is_pwd is the length, e.g.
        // 8 for an eight-character password, and phash is HashUtil.hash of the password plus a
        // fixed suffix, so the password text itself is not written into msg.
        int length = 0;
        String hashPwd = "";
        if (password != null) {
            length = password.length();
            hashPwd = HashUtil.hash(password + "LYDLYJ");
        }
        // Fourteen placeholders filled in argument order; length fills is_pwd and hashPwd fills
        // phash.
        String msg = String.format(Locale.US, "uptime=%d&pagesource=%d&pageid=%d&operation=%d&setting_id=%d&deviceid=%s" +
                        "&named=%s&runcounts=%d&wifi_ssid=%s&capabilities=%d&wifi_type=%d&wifi_mac=%s&is_pwd=%d&phash=%s",
                System.currentTimeMillis() / 1000, pageSource, pageId, operation, settingId, deviceId,
                named, runCounts, wifiSsid, capabilities, wifiType, wifiMac, length, hashPwd);
        KInfocClient.getInstance().reportDataNow("lbap_add_dev2", msg);
    }

    /**
     * A null params sends nothing and is checked before the pref; sharesuce is always sent as 1.
     */
    public static void reportShare(int shareTo, ShareParams params) {
        if (params != null) {
            final boolean uploadEnabled = AppPrefs.getInstance().getBoolean("user_data_upload", true);
            if (uploadEnabled) {
                String msg = String.format(Locale.US, "uptime=%d&function=%d&shareto=%d&value1=%d&value2=%d&value3=%d&sharesuce=%d",
                        System.currentTimeMillis() / 1000,
                        params.function,
                        shareTo,
                        params.value1,
                        params.value2,
                        params.value3,
                        1);
                KInfocClient.getInstance().reportData("lbap_share", msg);
            }
        }
    }

    /**
     * wifi is 1 only when WifiNetworkHelper reports NetworkType.Wifi at the moment of the call;
     * any other type gives 0.
     */
    public static void reportUpgrade(int upgradeType, int operation) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&wifi=%d&upgradetype=%d&operation=%d",
                    System.currentTimeMillis() / 1000,
                    WifiNetworkHelper.getInstance().getNetworkType() == NetworkType.Wifi ? 1 : 0,
                    upgradeType,
                    operation);
            KInfocClient.getInstance().reportData("lbap_upgrade", msg);
        }
    }

    /**
     * Uses the same call-time wifi flag as reportUpgrade, with the download and error codes.
     */
    public static void reportUpgradeResult(int download, int error) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&wifi=%d&download=%d&error=%d",
                    System.currentTimeMillis() / 1000,
                    WifiNetworkHelper.getInstance().getNetworkType() == NetworkType.Wifi ? 1 : 0,
                    download,
                    error);
            KInfocClient.getInstance().reportData("lbap_upresult", msg);
        }
    }

    /**
     * Sends the four setting values and the device id to lbap_setting.
     */
    public static void reportSetting(int mode, int message, int autoPower, int child, String deviceId) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&mode=%d&message=%d&autopower=%d&child=%d&deviceid=%s",
                    System.currentTimeMillis() / 1000,
                    mode,
                    message,
                    autoPower,
                    child,
                    deviceId);
            KInfocClient.getInstance().reportData("lbap_setting", msg);
        }
    }

    /**
     * Sends the delete operation and status to lbap_deletedev.
     */
    public static void reportDeleteDevice(int operation, int status) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&operation=%d&status=%d",
                    System.currentTimeMillis() / 1000,
                    operation,
                    status);
            KInfocClient.getInstance().reportData("lbap_deletedev", msg);
        }
    }

    /**
     * There is no user_data_upload check here, so this record is sent even when the pref is false.
     */
    public static void reportStatic(int operation) {
        String msg = String.format(Locale.US, "uptime=%d&operation=%d",
                System.currentTimeMillis() / 1000,
                operation);
        KInfocClient.getInstance().reportDataNow("lbap_static", msg);
    }

    /**
     * citycode is always the literal 000; no pref check.
     */
    public static void reportAppRegister() {
        String msg = String.format(Locale.US, "uptime=%d&citycode=%s",
                System.currentTimeMillis() / 1000,
                "000");
        KInfocClient.getInstance().reportDataNow("lbap_app_register", msg);

    }

    /**
     * Fixes bartype at 10 and pm25, getdata and contentid_app at 0; its barType fills push_id and
     * contentTitle fills push_key.
     */
    public static void reportNotificationSimple(String contentId, int barType, String contentTitle) {
        reportNotification(contentId, 10, 0, 0, 0, barType, contentTitle);
    }

    /**
     * Through reportNotificationFull, its contentAppId lands in the pm25 field and pushType in
     * contentid_app, while getdata and push_id are 0 and push_key is empty.
     */
    public static void reportNotificationCounts(String contentId, int barType, int contentAppId, int pushType) {
        reportNotificationFull(contentId, barType, contentAppId, 0, pushType);
    }

    /**
     * manual goes to pm25, contentAppId to getdata and pushType to contentid_app; push_id is 0 and
     * push_key is empty.
     */
    public static void reportNotificationFull(String contentId, int barType, int manual, int contentAppId, int pushType) {
        reportNotification(contentId, barType, manual, contentAppId, pushType, 0, "");
    }

    /**
     * Writes its arguments in order after uptime as func, bartype, pm25, getdata, contentid_app,
     * push_id and push_key; pm25 uses %s, which prints the int as decimal text. There is no pref
     * check.
     */
    private static void reportNotification(String contentId, int barType, int manual, int contentAppId, int pushType,
                                           int smooth, String moduleName) {
        String msg = String.format(Locale.US, "uptime=%d&func=%s&bartype=%d&pm25=%s&getdata=%d&contentid_app=%d&push_id=%d&push_key=%s",
                System.currentTimeMillis() / 1000,
                contentId,
                barType,
                manual,
                contentAppId,
                pushType,
                smooth,
                moduleName);
        KInfocClient.getInstance().reportDataNow("lbap_notification", msg);
    }

    /**
     * Only uptime is sent, with no pref check.
     */
    public static void reportServiceActive() {
        String msg = String.format(Locale.US, "uptime=%d",
                System.currentTimeMillis() / 1000);
        KInfocClient.getInstance().reportDataNow("lbap_servactive", msg);
    }

    /**
     * preversion goes out as decimal text through String.valueOf and reportData.
     */
    public static void reportInstall(int preVersion) {
        if (AppPrefs.getInstance().getBoolean("user_data_upload", true)) {
            String msg = String.format(Locale.US, "uptime=%d&preversion=%s",
                    System.currentTimeMillis() / 1000,
                    String.valueOf(preVersion));
            KInfocClient.getInstance().reportData("lbap_install", msg);
        }
    }

    /**
     * No pref check; the page values pass through String.valueOf into %s fields, and filterIndex
     * prints via %s with the same digits as %d. runCounts comes from the caller instead of the
     * pref.
     */
    public static void reportChangeFilter(int pageSource, int pageId, int operation, int settingId, String deviceId,
                                          int filterIndex, String timeLeft, int runCounts) {
        String msg = String.format(Locale.US, "uptime=%d&pagesource=%s&pageid=%s&operation=%s&setting_id=%d&deviceid=%s" +
                        "&filter_index=%s&time_left=%s&runcounts=%d",
                System.currentTimeMillis() / 1000, String.valueOf(pageSource), String.valueOf(pageId), String.valueOf(operation),
                settingId, deviceId, filterIndex, timeLeft, runCounts);
        KInfocClient.getInstance().reportDataNow("lbap_change_filter", msg);
    }

    /**
     * Arguments map by position onto differently named keys: onTime to oncepm, off to hours,
     * cancel to accpm, isOpen to action, times to popup, ops to poptype, isOpenRate to pagesource
     * and vipType to prompt. There is no pref check.
     */
    public static void reportTurnOff(int cleanTime, int onTime, int indoor, int outdoor,
                                     int off, int cancel, int isOpen, int times, int ops, int isOpenRate, int vipType) {
        String msg = String.format(Locale.US, "uptime=%d&cleanTime=%d&oncepm=%d&indoor=%d&outdoor=%d&hours=%d&accpm=%d&action=%d&popup=%d&poptype=%d&pagesource=%d&prompt=%d",
                System.currentTimeMillis() / 1000, cleanTime, onTime, indoor, outdoor, off, cancel, isOpen, times, ops, isOpenRate, vipType);
        KInfocClient.getInstance().reportDataNow("lbap_turnoff", msg);
    }

    /**
     * The only record here without uptime, holding just action; it is sent with reportData and no
     * pref check. In this package the dialog display sends 1, the solve action 2 and the cancel
     * action 3.
     */
    public static void reportAutoStart(int action) {
        KInfocClient.getInstance().reportData("lbap_autostart", String.format(Locale.US, "action=%d", action));
    }

    /**
     * uptime uses %s, which prints the long as plain digits, the same text %d would give.
     */
    public static void reportAddPoint(int pointType, int onTime, int devices, int totalPoint) {
        String msg = String.format(Locale.US, "uptime=%s&point_type=%d&on_time=%d&devices=%d&total_point=%d",
                System.currentTimeMillis() / 1000,
                pointType,
                onTime,
                devices,
                totalPoint);
        KInfocClient.getInstance().reportDataNow("lbap_addpoint", msg);
    }

    /**
     * The coupon and point counts come from the caller; there is no pref check.
     */
    public static void reportPointUiClick(int action, int totalPoint, int validCoupon, int invalidCoupon) {
        String msg = String.format(Locale.US, "uptime=%d&action=%d&total_point=%d&valid_coupon=%d&invalid_coupon=%d",
                System.currentTimeMillis() / 1000,
                action,
                totalPoint,
                validCoupon,
                invalidCoupon);
        KInfocClient.getInstance().reportDataNow("lbap_point_uiclick", msg);
    }

    /**
     *
     * @param result  结果
     * @param step 登录步骤
     * @param runCounts 启动次数
     * @param duration 持续时间
     * @param code 登录失败的错误码
     * @param msg 登录失败的具体错误信息(URL编码后上报)
     */
    public static void reportLoginTime(int result, int step, int runCounts, int duration, int code, String msg) {
        // NetworkUtil's type is shifted up by one before sending, so a returned 0 is reported as
        // 1.
        int networkType = NetworkUtil.getNetworkType(AppContext.getContext()) + 1;
        // Encoding keeps & and = in the error text from splitting the record, e.g. a b&c becomes
        // a+b%26c; any other exception, such as a NullPointerException from a null msg, sends an
        // empty errormsg.
        try {
            msg = URLEncoder.encode(msg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // keep the raw text
        } catch (Exception e) {
            msg = "";
        }

        String string = String.format(Locale.US, "uptime=%s&result=%d&network=%d&step=%d&runcounts=%d&duration=%d&errorcode=%d&errormsg=%s",
                System.currentTimeMillis() / 1000,
                result,
                networkType,
                step,
                runCounts,
                duration,
                code,
                msg);
        KInfocClient.getInstance().reportDataNow("lbap_logintime", string);
    }

    /**
     * filterRate is written into the time_left field; there is no pref check.
     */
    public static void reportPopupClick(int pageId, int action, String deviceId, int filterRate) {
        String msg = String.format(Locale.US, "uptime=%d&pageid=%d&action=%d&deviceid=%s&time_left=%d",
                System.currentTimeMillis() / 1000,
                pageId,
                action,
                deviceId,
                filterRate);
        KInfocClient.getInstance().reportDataNow("lbap_popup_uiclick", msg);
    }

    /**
     * Nine fields in argument order after uptime; filterRate again fills time_left.
     */
    public static void reportCleanFilter(int source, int pageId, int operation, String deviceId, int filterRate, int cat, int settingId, int filterIndex) {
        String msg = String.format(Locale.US, "uptime=%d&source=%d&pageid=%d&operation=%d&deviceid=%s&time_left=%d" +
                        "&cat=%d&setting_id=%d&filter_index=%d",
                System.currentTimeMillis() / 1000,
                source,
                pageId,
                operation,
                deviceId,
                filterRate,
                cat,
                settingId,
                filterIndex);
        KInfocClient.getInstance().reportDataNow("lbap_clean_filter", msg);
    }

    /**
     * gopush is 1 when CloudDeviceModel reports a connection at call time and 3 otherwise; network
     * is NetworkUtil's type plus one.
     */
    public static void reportOfflineDevice(String deviceId, int disconnectReason) {
        int networkType = NetworkUtil.getNetworkType(AppContext.getContext()) + 1;
        int goPush = CloudDeviceModel.getInstance().isConnected() ? 1 : 3;
        String msg = String.format(Locale.US, "uptime=%s&deviceid=%s&reason=%d&network=%d&gopush=%d",
                System.currentTimeMillis() / 1000,
                deviceId,
                disconnectReason,
                networkType,
                goPush);
        KInfocClient.getInstance().reportDataNow("lbap_offline_device", msg);
    }

    /**
     * json and reason are encoded in separate try blocks with the same fallbacks as
     * reportLoginTime, so a failure on one still leaves the other encoded.
     */
    public static void reportPushException(String deviceId, int pushType, String json, String reason) {
        int networkType = NetworkUtil.getNetworkType(AppContext.getContext()) + 1;
        try {
            json = URLEncoder.encode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // keep the raw text
        } catch (Exception e) {
            json = "";
        }

        try {
            reason = URLEncoder.encode(reason, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // keep the raw text
        } catch (Exception e) {
            reason = "";
        }
        String msg = String.format(Locale.US, "uptime=%s&deviceid=%s&network=%d&push_type=%d&raw_json=%s&errormsg=%s",
                System.currentTimeMillis() / 1000,
                deviceId,
                networkType,
                pushType,
                json,
                reason);
        KInfocClient.getInstance().reportDataNow("lbap_push_exception", msg);
    }

    /**
     * Sends the network type plus one with the command and error code; there is no pref check.
     */
    public static void reportAppControlException(String deviceId, int command, int errorCode) {
        int networkType = NetworkUtil.getNetworkType(AppContext.getContext()) + 1;
        String msg = String.format(Locale.US, "uptime=%s&deviceid=%s&network=%d&command=%d&errorcode=%d",
                System.currentTimeMillis() / 1000,
                deviceId,
                networkType,
                command,
                errorCode);
        KInfocClient.getInstance().reportDataNow("lbap_appctrl_exception", msg);
    }

    /**
     * Maps by position: clickResultCode to orderid, source to operation, loss to indoorpm25, off
     * to outdoorpm25 and pageIndex to filterpercent.
     */
    public static void reportCardsClick(int cardId, int clickResultCode, int source, int loss, int off, int pageIndex, String deviceId) {
        String msg = String.format(Locale.US, "uptime=%s&cardid=%d&orderid=%d&operation=%d&indoorpm25=%d&outdoorpm25=%d&filterpercent=%d&deviceid=%s",
                System.currentTimeMillis() / 1000,
                cardId,
                clickResultCode,
                source,
                loss,
                off,
                pageIndex,
                deviceId);
        KInfocClient.getInstance().reportDataNow("lbap_cards_uiclick", msg);
    }

    /**
     * Maps totalScroll to swipe, totalLoadMore to swipe_bottom, cardTypes to swipetype, count to
     * guidetype, duration to home_staytime and rainbowDuration to app_staytime.
     */
    public static void reportStayTime(int totalScroll, int totalLoadMore, int cardTypes, int count, int duration, int rainbowDuration) {
        String msg = String.format(Locale.US, "uptime=%d&swipe=%d&swipe_bottom=%d&swipetype=%d&guidetype=%d&home_staytime=%d&app_staytime=%d",
                System.currentTimeMillis() / 1000,
                totalScroll,
                totalLoadMore,
                cardTypes,
                count,
                duration,
                rainbowDuration);
        KInfocClient.getInstance().reportDataNow("lbap_staytime", msg);
    }

    /**
     * Maps source to operation, cardIndex to cardstatus and authMode to devstatus, followed by
     * deviceId and the two pm25 values.
     */
    public static void reportDeviceCardClick(int source, int cardIndex, int authMode, String deviceId, int indoor, int outdoor) {
        String msg = String.format(Locale.US, "uptime=%s&operation=%d&cardstatus=%d&devstatus=%d&deviceid=%s&indoorpm25=%d&outdoorpm25=%d",
                System.currentTimeMillis() / 1000,
                source,
                cardIndex,
                authMode,
                deviceId,
                indoor,
                outdoor);
        KInfocClient.getInstance().reportDataNow("lbap_devcard_uiclick", msg);
    }

    /**
     * The daily report of the keep-alive alarm (AlarmReceiver): type, two counts and the date of
     * the previous report.
     */
    public static void reportDailyData(int type, int count, int value, String lastDate) {
        // lastDate is written as given, and a null prints as null; there is no pref check.
        String msg = String.format(Locale.US, "uptime=%d&type=%d&count=%d&value=%d&lastdate=%s",
                System.currentTimeMillis() / 1000,
                type,
                count,
                value,
                lastDate);
        KInfocClient.getInstance().reportDataNow("lbap_daily", msg);
    }
}
