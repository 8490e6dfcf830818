/*
 * Shows a point total on ActivityBonusOfMine and stores it as the usable score. At 1000 points or
 * more, it shows the coupon text and the exchange button. Below that, it shows how many points are
 * still needed and hides the button. It changes views, so it must run on the UI thread.
 */
package com.velberia.airpurifier.activity;

import android.text.Html;
import android.view.View;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;

class BonusOfMineUpdateTask implements Runnable {

    final ActivityBonusOfMine activity;
    final int points;

    BonusOfMineUpdateTask(ActivityBonusOfMine a, int p) {
        this.activity = a;
        this.points = p;
    }

    @Override
    public void run() {
        activity.mCurBonus.setText(String.valueOf(points));
        if (points >= 1000) {
            // Integer division: 2500 points give 2 coupons, and the remaining 500 are not counted.
            final int coupon = points / 1000;
            final String html1 = String.format(activity.getResources().getString(R.string.bonus_exchange_coupons_explain_html1), coupon, 30);
            activity.mBonusExlpain.setText(Html.fromHtml(html1));
            activity.mGoToExchangePage.setVisibility(View.VISIBLE);
        } else {
            // Example: 750 points give 250 still needed.
            final String html2 = String.format(activity.getResources().getString(R.string.bonus_exchange_coupons_explain_html2), 1000 - points);
            activity.mBonusExlpain.setText(Html.fromHtml(html2));
            activity.mGoToExchangePage.setVisibility(View.GONE);
        }
        // The score is saved in both branches, after the views are updated.
        AppPrefs.getInstance().setUsableScore(points);
    }
}
