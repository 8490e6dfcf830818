package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.activity.SignedInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.score.ScoreCategory;
import com.velberia.airpurifier.score.ScoreDatabaseHelper;
import com.velberia.airpurifier.stats.CouponManager;
import com.velberia.airpurifier.stats.StatusCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hosts.CloudHost;
import hosts.CouponRoutes;

/**
 * Bonus points against the cloud stand-in: the three grants as the device list asks for them, once
 * a day; the bonus screen's balance and history; exchanging points for a coupon code; too few
 * points; a refused exchange; a failed score write.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusPointsTest {

    private static final String MAC = "AC:CF:23:00:20:01";

    private String uid;
    private ActivityBonusOfMine activity;

    @Before
    public void setUp() throws Exception {
        uid = SignedInScreens.signIn();
        // The manager keeps the uid and score database it was made with: one per test's app.
        Field instance = CouponManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void eachRuleGrantsOnceADayAndTheBonusScreenShowsIt() throws Exception {
        CouponRoutes.setBootTime(uid, MAC, 2 * 3600 + 600);

        Map<ScoreCategory, Integer> first = grant();
        assertEquals(400, (int) first.get(ScoreCategory.FIRST_BIND_DEVICE));
        assertEquals(5, (int) first.get(ScoreCategory.OPEN_APPLICATION));
        assertEquals(4, (int) first.get(ScoreCategory.USE_DEVICE));
        Map<ScoreCategory, Integer> again = grant();
        assertEquals(0, (int) again.get(ScoreCategory.FIRST_BIND_DEVICE));
        assertEquals(0, (int) again.get(ScoreCategory.OPEN_APPLICATION));
        assertEquals(0, (int) again.get(ScoreCategory.USE_DEVICE));

        open("409");
        ListView details = (ListView) activity.findViewById(R.id.list_bonus_detail);
        waitFor("three history rows", () -> details.getAdapter().getCount() == 3);
        String rows = "";
        for (int i = 0; i < 3; i++) {
            View row = details.getAdapter().getView(i, null, details);
            rows += text(row, R.id.content) + text(row, R.id.bonus) + ";";
        }
        assertTrue(rows, rows.contains("首次添加净化器奖励积分+400;"));
        assertTrue(rows, rows.contains("每日打开应用奖励积分+5;"));
        assertTrue(rows, rows.contains("开净化器2小时奖励积分+4;"));
    }

    @Test
    public void anExchangeShowsTheCloudsCodeAndLowersTheBalance() throws Exception {
        CouponRoutes.setBootTime(uid, MAC, 600 * 3600);
        grant();
        open("1605");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_exchange).getVisibility());

        activity.findViewById(R.id.btn_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the coupon code dialog", () -> codeDialog() != null);
        String code = CouponRoutes.coupons(uid).get(0).getString("code");
        assertEquals("优惠码：" + code, text(codeDialog().getWindow().getDecorView(), R.id.code));
        // The result comes back on the score thread; the dialog is still the main thread's.
        assertSame(Looper.getMainLooper(), codeDialog().getWindow().getDecorView().getHandler().getLooper());
        waitFor("the lowered balance", () -> "605".equals(text(activity, R.id.tv_bonus_value)));
        ListView coupons = (ListView) activity.findViewById(R.id.list_coupon);
        waitFor("the coupon in its tab", () -> coupons.getAdapter().getCount() == 1);

        codeDialog().findViewById(R.id.btn_dialog2).performClick();
        Intent use = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBonusUseCoupons.class.getName(), use.getComponent().getClassName());
        ActivityBonusUseCoupons useScreen = Robolectric.buildActivity(ActivityBonusUseCoupons.class, use).setup().get();
        assertEquals(code, text(useScreen, R.id.coupons_code2));
        useScreen.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) useScreen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(code));
        useScreen.findViewById(R.id.go_to_taobao).performClick();
        assertEquals("taobao", shadowOf(useScreen).getNextStartedActivity().getData().getScheme());
    }

    /** A manager made before another account signed in earns and exchanges for the new account. */
    @Test
    public void anAccountSignedInAfterTheManagerWasMadeGetsItsOwnCoupon() throws Exception {
        CouponManager.getInstance();
        uid = SignedInScreens.signIn();
        CouponRoutes.setBootTime(uid, MAC, 600 * 3600);
        grant();
        open("1605");

        activity.findViewById(R.id.btn_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the coupon code dialog", () -> codeDialog() != null);
        assertEquals(1, CouponRoutes.coupons(uid).size());
        ListView coupons = (ListView) activity.findViewById(R.id.list_coupon);
        waitFor("the coupon in its tab", () -> coupons.getAdapter().getCount() == 1);
    }

    @Test
    public void tooFewPointsOfferNoExchange() throws Exception {
        grant();
        open("405");

        assertEquals(View.GONE, activity.findViewById(R.id.btn_exchange).getVisibility());
        assertEquals("再攒 595 积分即可兑换滤网优惠券", text(activity, R.id.tv_bonus_explain));
        activity.findViewById(R.id.tv_bonus_rule).performClick();
        assertEquals(ActivityBonusExplain.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExchangeTheCloudRefusesKeepsThePoints() throws Exception {
        CouponRoutes.setBootTime(uid, MAC, 600 * 3600);
        grant();
        open("1605");
        CloudHost.dropSessions();

        activity.findViewById(R.id.btn_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the failure toast", () -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CouponRoutes.coupons(uid).isEmpty());
        assertEquals("1605", text(activity, R.id.tv_bonus_value));
    }

    @Test
    public void aScoreThatIsNotWrittenLeavesTheDayOpen() throws Exception {
        new ScoreDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("DROP TABLE score_detail");

        grant();
        assertEquals("", AppPrefs.getInstance().getLastOpenAppDate());
        assertTrue(!AppPrefs.getInstance().isFirstBindDone());
    }

    /** The three checks ActivityDeviceList makes at start-up; waits for their answers. */
    private Map<ScoreCategory, Integer> grant() throws InterruptedException {
        final Map<ScoreCategory, Integer> answers = new ConcurrentHashMap<>();
        final CountDownLatch done = new CountDownLatch(3);
        StatusCallback callback = new StatusCallback() {
            @Override
            public void onStatus(ScoreCategory status, int value) {
                answers.put(status, value);
                done.countDown();
            }
        };
        CouponManager manager = CouponManager.getInstance();
        manager.checkFirstBind("", callback);
        manager.checkOpenApplicationToday(callback);
        manager.checkUseDeviceToday(callback);
        assertTrue("three answers", done.await(30, TimeUnit.SECONDS));
        return answers;
    }

    private void open(String balance) throws InterruptedException {
        activity = Robolectric.buildActivity(ActivityBonusOfMine.class).setup().get();
        waitFor("the balance " + balance, () -> balance.equals(text(activity, R.id.tv_bonus_value)));
    }

    private Dialog codeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.code) != null ? dialog : null;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
