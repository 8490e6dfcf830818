package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.wxapi.WBEntryActivity;
import com.galbemex.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velberia.airpurifier.view.ShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The share dialog of the device detail (link) and of the ranking (picture): what each target hands
 * its SDK stand-in, and the answer coming back through the app's own callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String GOOD_RANK = "{\"did\":\"AC:CF:23:00:10:01\",\"indoor_avg_pm25\":12,"
            + "\"outdoor_avg_pm25\":80,\"equal_city\":\"三亚\",\"equal_pm25\":10,\"total_filter_mg\":30,"
            + "\"stat_time_length\":8,\"filter_percent\":60,\"rank_place\":\"北京\",\"rank_level\":1,"
            + "\"rank\":3,\"indoor_pm25_list\":[]}";

    private ActivityDeviceDetailNew detail;
    private ActivityRanking ranking;

    @Before
    public void setUp() throws Exception {
        SignedInScreens.signIn();
        // ShareDialog asks the package manager for WeChat and QQ before handing them anything.
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        DeviceManager.setCurrentDevice(new AirDeviceImpl("dev-1", "AC:CF:23:00:10:01", "127.0.0.1", null, "客厅"));
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
        WeiboShareSDK.SENT.clear();
        detail = Robolectric.buildActivity(ActivityDeviceDetailNew.class).setup().get();
        ranking = Robolectric.buildActivity(ActivityRanking.class,
                new Intent().putExtra("INTENT_RANK_INFO", GOOD_RANK)).setup().get();
    }

    @Test
    public void weChatGetsTheDetailLinkAndTheRankingPicture() throws Exception {
        ShareContent link = open(detail);
        tap(R.id.shareToWechatFriend);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(link.url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(link.text, req.message.title);
        assertEquals(link.text, req.message.description);
        assertNotNull(req.message.thumbData);
        // WeChat answers by starting the app's WXEntryActivity, which shows the result and closes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(WXEntryActivity.class)).setup().get();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        ShareContent picture = open(ranking);
        // A screenshot well under 200 KB goes out as it is, at quality 100.
        byte[] full = jpeg(picture.image, 100);
        tap(R.id.shareToWechatTimeline);
        req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertArrayEquals(full, ((WXImageObject) req.message.mediaObject).imageData);
        assertEquals(ranking.getString(R.string.weixin_share_title), req.message.title);
        assertNotNull(answer(WXEntryActivity.class));
    }

    @Test
    public void qqGetsTheLinkWithItsPictureForFriendsAndQzone() throws Exception {
        ShareContent link = open(detail);
        tap(R.id.shareToQQFriend);
        Bundle friend = (Bundle) Tencent.SHARED.get(0)[1];
        assertEquals("qq", Tencent.SHARED.get(0)[0]);
        assertEquals(link.title, friend.getString("title"));
        assertEquals(link.text, friend.getString("summary"));
        assertEquals(link.url, friend.getString("targetUrl"));
        String thumbnail = friend.getString("imageLocalUrl");
        assertTrue(new File(Uri.parse(thumbnail).getPath()).length() > 0);
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

        link = open(detail);
        tap(R.id.shareToQQZone);
        Bundle qzone = (Bundle) Tencent.SHARED.get(1)[1];
        assertEquals("qzone", Tencent.SHARED.get(1)[0]);
        assertEquals(link.url, qzone.getString("targetUrl"));
        assertEquals(link.text, qzone.getString("summary"));
        // Qzone shows the picture the screen gave, saved as for a friend.
        assertEquals(Arrays.asList(thumbnail), qzone.getStringArrayList("imageUrl"));
    }

    @Test
    public void rankingPictureGoesToQqAtFullQuality() throws Exception {
        ShareContent picture = open(ranking);
        byte[] full = jpeg(picture.image, 100);
        tap(R.id.shareToQQFriend);
        Bundle friend = (Bundle) Tencent.SHARED.get(0)[1];
        assertEquals(picture.title, friend.getString("title"));
        assertEquals(picture.text, friend.getString("summary"));
        assertArrayEquals(full, Files.readAllBytes(new File(Uri.parse(friend.getString("imageLocalUrl")).getPath()).toPath()));
    }

    @Test
    public void weiboSignsInOnceAndSharesTheLinkThenThePicture() throws Exception {
        ShareContent link = open(detail);
        Bitmap thumbnail = link.thumbnail;
        tap(R.id.shareToWeibo);
        WeiboMultiMessage message = WeiboShareSDK.SENT.get(0).multiMessage;
        assertEquals(link.text, message.textObject.text);
        assertEquals(link.title, message.mediaObject.title);
        assertEquals(link.url, message.mediaObject.actionUrl);
        assertSame(thumbnail, message.mediaObject.thumbImage);
        // No token was kept: Weibo signed in first, and AccessTokenKeeper kept the new token.
        SharedPreferences kept = ranking.getSharedPreferences("weibo_access_token", 0);
        String token = kept.getString("access_token", "");
        assertTrue(token.startsWith("YOUR_WEIBO_APP_KEY-token-"));
        WBEntryActivity entry = Robolectric.buildActivity(WBEntryActivity.class, answer(WBEntryActivity.class)).setup().get();
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        ShareContent picture = open(ranking);
        tap(R.id.shareToWeibo);
        message = WeiboShareSDK.SENT.get(1).multiMessage;
        assertSame(picture.image, message.imageObject.image);
        assertEquals(picture.text, message.textObject.text);
        // The kept token served this share: no second sign-in.
        assertEquals(token, kept.getString("access_token", ""));
    }

    @Test
    public void moreOpensTheSystemChooser() throws Exception {
        ShareContent link = open(detail);
        tap(R.id.shareToMore);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link.text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the screen's share dialog as its share button does; returns the content it built. */
    private static ShareContent open(Activity screen) throws Exception {
        if (screen instanceof ActivityDeviceDetailNew) {
            ((ActivityDeviceDetailNew) screen).shareMessage(null);
        } else {
            screen.findViewById(R.id.btn_share).performClick();
        }
        return (ShareContent) field(field(screen, "shareDialog"), "shareContent");
    }

    /** Presses and releases a target of the dialog shown last. */
    private static void tap(int target) {
        View view = ShadowDialog.getLatestDialog().findViewById(target);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's answer: the next screen started, which must be the given one. */
    private static Intent answer(Class<?> entry) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
