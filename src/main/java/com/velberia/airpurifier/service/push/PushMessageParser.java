/*
 * Turns an incoming push message into a notification request. The content is Base64-decrypted
 * through CryptoUtil, parsed as JSON and version-checked, and its msgbody is loaded into
 * PushNotificationData and handed to the PushNotifier2 singleton. Rejections and failures are
 * logged and reported through LbapReporter instead of being thrown.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;

import com.cm.base.log.Logger;
import com.galbemex.push.PushMessage;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONObject;

public class PushMessageParser implements PushSchedule {

    private static final String TAG = PushMessageParser.class.getSimpleName();

    public static void handleMessage(PushMessage message, Context context) {
        String decrypted = null;
        try {
            final String encrypted = message.getContent();
            decrypted = CryptoUtil.decryptBase64(encrypted);
            JSONObject jsonObject = new JSONObject(decrypted);

            // A missing version becomes -1, so only versions 0 and 1 pass the check below;
            // anything else is reported and dropped.
            int version = jsonObject.optInt("version", -1);

            if (version > 1 || version < 0) {
                String msg = String.format("不支持的协议, version: %d", version);
                Logger.warn(TAG, msg);
                LbapReporter.reportPushException("", 1, decrypted, msg);
                return;
            }
            String time = jsonObject.optString("msgtime");
            // getJSONObject throws when msgbody is absent, and that case ends in the catch block.
            JSONObject data = jsonObject.getJSONObject("msgbody");
            Logger.debug(TAG, "--------------- 解析pushMessage结果 time: %s, data: %s", time, data);
            PushNotificationData notificationData = new PushNotificationData();
            notificationData.parseJson(data);
            PushNotifier2.getInstance().onPushReceived(context, notificationData);
        } catch (Exception e) {
            Logger.error(TAG, "--------------- 解析pushMessage结果 Error: ", e);
            // When decryption itself failed, the raw encrypted content is reported instead, so the
            // report carries whatever text was available.
            if (decrypted == null) {
                if(message != null) {
                    decrypted = message.getContent();
                }
            }
            LbapReporter.reportPushException("", 1, decrypted, Logger.getStackTraceString(e));
        }
    }

}
