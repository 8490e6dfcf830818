/*
 * Handles push connection events, mostly by logging, and acts on online messages. Each online
 * message is JSON whose data field holds base64-encrypted JSON with msgtype and msgbody. The type
 * selects a handler that updates a server-side device's status, shows a notification, or parses
 * fault data. Offline messages, open, close and errors are only logged. Parse failures are logged
 * and the message is dropped.
 */
package com.galbemex.push;

import com.galbemex.R;
import com.galbemex.util.Codec;
import com.galbemex.data.DeviceStatus;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.cm.base.log.Logger;
import com.velberia.airpurifier.util.NotificationHelper;
import com.xxx.framework.AppForegroundChecker;
import com.xxx.framework.util.CryptoUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageListener extends BaseCallback {

    private final String tag = "GoPushListenerImpl";

    @Override
    public void onOpen() {
        Logger.debug(tag, "GoPush Opens");
    }

    @Override
    public void onMessage(PushMessage message) {
        // The size is the byte length of the content in the platform's default charset.
        Logger.info(tag, "--------- online message: %s; id: %s; size: %s ---------",
                message.getContent(), message.getId(), message.getContent().getBytes().length);
        handleOnlineMessage(message);
    }

    @Override
    public void onOfflineMessages(ArrayList messages) {
        if (messages != null) {
            // Entries are cast one by one and only logged; nothing is applied to devices.
            for (PushMessage message : (ArrayList<PushMessage>) messages) {
                Logger.debug(tag, "offline message: %s", message.getContent());
                Logger.debug(tag, "offline message id: %s", message.getId());
            }
        }
    }

    @Override
    public void onError(Throwable e, String msg) {
        // Only the text is logged and the Throwable is not; a null text logs nothing.
        if (msg != null) {
            Logger.error(tag, msg);
        }
    }

    @Override
    public void onClose() {
        Logger.debug(tag, "GoPush Closes");
    }

    private void handleOnlineMessage(PushMessage message) {
        try {
            JSONObject outerJson = new JSONObject(message.getContent());

            String encryptData = outerJson.getString("data");
            JSONObject innerJson = new JSONObject(CryptoUtil.decryptBase64(encryptData));
            String msgBody = innerJson.getString("msgbody");
            String msgType = innerJson.getString("msgtype");

            Logger.info(tag, "Get GoPush OnlineMsg type: %s", msgType);
            Logger.info(tag, "Get GoPush OnlineMsg body: %s", msgBody);

            // status_feed and status_faults must match exactly, while notification matches in any
            // letter case; e.g. NOTIFICATION still shows a notification but STATUS_FEED is logged
            // as unknown.
            if (msgType.equals("status_feed")) {
                handleStatusFeed(msgBody);
            } else if (msgType.equals("status_faults")) {
                handleStatusFaults(msgBody);
            } else if (msgType.equalsIgnoreCase("notification")) {
                handleNotification(msgBody);
            } else {
                Logger.warn(tag, "Unkown msg");
            }
        } catch (JSONException e) {
            Logger.info(tag, "handleGoPushOnlineMsg failed", e);
        }
    }

    private void handleNotification(String msgBody) {
        // The ai_prompt preference defaults to true, so notifications show unless it has been set
        // to false.
        boolean shouldBeenNotified = AppPrefs.getInstance().getBoolean("ai_prompt", true);
        if (shouldBeenNotified) {
            try {
                JSONObject notifyMsgBody = new JSONObject(msgBody);
                // The title is the app name and the text is the body's content field; a missing
                // content field is caught and logged.
                NotificationHelper.showNotification(AppForegroundChecker.instance.getResources().getString(R.string.app_name), notifyMsgBody.getString("content"));
            } catch (JSONException e) {
                Logger.info(tag, "handleNotificationMsg failed", e);
            }
        }
    }

    private void handleStatusFeed(String msgBody) {
        String did = null;
        try {
            JSONObject statusFeedMsgBody = new JSONObject(msgBody);
            did = statusFeedMsgBody.getString("did");
            String statusStr = statusFeedMsgBody.getString("status");
            // The status string is decoded into raw bytes, and those bytes later build the
            // DeviceStatus.
            byte[] rawStatus = Codec.decode(statusStr);

            AirDeviceImpl gtd = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(did);
            // Only a device found in the server list and not reached locally takes the pushed
            // status; the same warning is logged when no device matches the did.
            if (gtd != null && !gtd.isLocalDevice()) {
                Logger.info(tag, "Device: %s; receives statusFeed via goPush: %s", did, statusStr);
                gtd.updateStatus(new DeviceStatus(rawStatus), false);
            } else {
                Logger.warn(tag, "device(%s) in local, ignore server status update", did);
            }
        } catch (JSONException e1) {
            Logger.info(tag, "handlerStatusFeedMsg failed", e1);
            Logger.warn(tag, "the raw message is: %s", msgBody);
        }
    }

    private void handleStatusFaults(String msgBody) {
        try {
            // Both did and faults must be present; a missing field is logged as a failure.
            JSONObject statusFeedMsgBody = new JSONObject(msgBody);
            String did = statusFeedMsgBody.getString("did");
            String faultsStr = statusFeedMsgBody.getString("faults");

            Codec.decode(faultsStr);

            AirDeviceImpl gtd = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(did);
        } catch (JSONException e1) {
            Logger.info(tag, "handlerStatusFaultsMsg failed", e1);
        }
    }
}
