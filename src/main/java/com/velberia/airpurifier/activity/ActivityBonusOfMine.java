/*
 * Shows the user's bonus points and runs a points-for-coupon exchange. onCreate builds a tabbed
 * pager of bonus pages, then asks CouponManager for device data with this activity as the
 * callback. onScoreReceived caches the score for click reports and updates the screen on the UI
 * thread. Pressing exchange shows a loading dialog and posts a task for 3000 ms later;
 * requestBonusData is the call that asks CouponManager to exchange. showExchangeResult handles the
 * outcome: on success it shows the coupon code, requests device data again and refreshes the
 * pages.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.model.CouponItem;
import com.velberia.airpurifier.score.UsableScoreCallback;
import com.velberia.airpurifier.stats.CouponManager;
import com.velberia.airpurifier.stats.DeviceResultCallback;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.custom.PagerSlidingTabStrip;
import com.velberia.airpurifier.view.dialog.CouponCodeDialog;
import com.velberia.airpurifier.view.dialog.ExchangingDialog;

public class ActivityBonusOfMine extends AirpurifierBaseActivity implements View.OnClickListener, UsableScoreCallback, DeviceResultCallback {

    private BonusPagerAdapter mBonusPagerAdapter;

    private View mHeader;

    Context mContext;

    TextView mCurBonus;

    TextView mBonusExlpain;

    private View mReturnView;
    private TextView mUserCenterTabTitle;

    Button mGoToExchangePage;

    private CouponCodeDialog mToast;
    private ExchangingDialog mLoadingDialog;

    private TextView mBonusRule;

    /**
     * Counts sent with every click report by reportBonus. The array is static, so
     * ActivityBonusUseCoupons reports the same values and they outlive this activity instance;
     * onScoreReceived writes slot 0.
     */
    public static int[] mBonusCountFormLbap = new int[3];
    /**
     * Created as a field while the activity is constructed, so it posts to the main thread's
     * looper; startExchange uses it for the delayed task.
     */
    private Handler mainHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bonus_mine);
        initViews();
        registerListener();
    }


    /**
     * Called once from onCreate and again after each successful exchange, so device data is
     * fetched anew after points are spent.
     */
    private void registerListener() {
        CouponManager.getInstance().sendDeviceRequest(this);
    }





    /**
     * Calls refresh on each adapter page that implements Refreshable and skips the others; before
     * initViews has created the adapter it does nothing.
     */
    private void refreshFragments() {
        if (mBonusPagerAdapter != null) {
            for (int i = 0; i < mBonusPagerAdapter.getCount(); i++) {
                Fragment fragment = mBonusPagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    private void initViews() {
        ViewPager pager = (ViewPager) ViewUtils.findView(this, R.id.vp_bonus_pager);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) ViewUtils.findView(this, R.id.pst_tabs);
        FragmentManager fm = getSupportFragmentManager();

        mBonusPagerAdapter = new BonusPagerAdapter(this, fm);
        pager.setAdapter(mBonusPagerAdapter);
        tabs.setViewPager(pager);

        mHeader = ViewUtils.findView(this, R.id.rlt_bonus_header);

        mCurBonus = (TextView) ViewUtils.findView(this, R.id.tv_bonus_value);
        mCurBonus.setTypeface(AppHolder.getInstance().getApp().getLightTypeface());
        mBonusExlpain = (TextView) ViewUtils.findView(this, R.id.tv_bonus_explain);

        mBonusRule = (TextView) ViewUtils.findView(this, R.id.tv_bonus_rule);
        mBonusRule.setOnClickListener(this);

        mUserCenterTabTitle = (TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle);
        mUserCenterTabTitle.setText(getString(R.string.bonus_title));

        mReturnView = ViewUtils.findView(this, R.id.FrameLayoutReturn);
        mReturnView.setOnClickListener(this);

        mGoToExchangePage = (Button) ViewUtils.findView(this, R.id.btn_exchange);
        mGoToExchangePage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each handled click also sends a report id through reportBonus: 1 for the rule text and 8
        // for the exchange button, while the return button only goes back.
        switch (v.getId()) {

            case R.id.tv_bonus_rule: {// 规则说明
                openExplainPage();
                reportBonus(1);
            }
            break;
            case R.id.btn_exchange: {// 兑换
                startExchange();
                reportBonus(8);
            }
            break;
            case R.id.FrameLayoutReturn: //返回按钮
            {
                super.onBackPressed();
            }
            break;
        }
    }

    /* 请求兑换*/
    private void startExchange() {
        // Both dialogs are created anew on every press. onResult and showToast use these fields,
        // so an exchange result must not arrive before this has run. This method makes no exchange
        // call itself; mainHandler runs the task after 3000 ms while the loading dialog stays up.
        mLoadingDialog = new ExchangingDialog(this);
        mToast = new CouponCodeDialog(mContext);

        mLoadingDialog.show();
        mainHandler.postDelayed(new BonusOfMineRefreshTask(this), 3000);
    }

    /**
     * Passes a first argument of 1 and this activity as the callback.
     */
    final void requestBonusData() {
        CouponManager.getInstance().exchangePoints(1, this);
    }

    /**
     * Relies on mToast having been created by startExchange; the dialog gets the code text before
     * it is shown.
     */
    private void showToast(String promoStr) {
        mToast.showCode(promoStr);
        mToast.show();
    }

    private void openExplainPage() {
        startActivity(new Intent(this, ActivityBonusExplain.class));
    }

    @Override
    public void onScoreReceived(int score) {
        // Only slot 0 is set here; the views are changed through runOnUiThread because they may
        // only be touched on the main thread.
        mBonusCountFormLbap[0] = score;
        // 更新
        runOnUiThread(new BonusOfMineUpdateTask(this, score));
    }

    @Override
    public void onResult(int errorCode, CouponItem item) {
        // Called on the score worker or the request thread; the dialogs and fragments are
        // touched on the main thread.
        runOnUiThread(new ExchangeResultTask(this, errorCode, item));
    }

    /**
     * Error code 0 means success, and in that case item must be non-null because its code is
     * shown. Any other code only dismisses the loading dialog and posts the failure toast. Both
     * branches need mLoadingDialog, so startExchange must have run first.
     */
    void showExchangeResult(int errorCode, CouponItem item) {
        if (errorCode == 0) {
            // 成功
            mLoadingDialog.dismiss();
            showToast(item.getCode());
            reportBonus(9);
            registerListener();
            refreshFragments();
        } else {
            // 失败
            mLoadingDialog.dismiss();
            runOnUiThread(new ShowExchangeFailedToast(this));
        }
    }



    /**
     * Static so other screens can report with the same cached counts, e.g. ids 6 and 7 from
     * ActivityBonusUseCoupons.
     */
    public static void reportBonus(int pointUiClickId) {
        LbapReporter.reportPointUiClick(pointUiClickId, mBonusCountFormLbap[0], mBonusCountFormLbap[1], mBonusCountFormLbap[2]);
    }

}
