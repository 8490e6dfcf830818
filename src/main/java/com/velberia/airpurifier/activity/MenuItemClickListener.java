/*
 * Handles clicks in the device list's menu popup. Positions 0 to 5 open the bonus screen, a
 * firmware upgrade check, the shop, the feedback and after-sale web pages, and the about screen,
 * each followed by a UI-click report. Clicking the row that matches menuItem also hides the alert
 * container, clears the row's red dot and saves a preference flag. Every click closes the popup.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.net.http.request.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.util.WebViewLauncher;

class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // 我的现金
                activity.startActivity(new Intent(activity,
                        ActivityBonusOfMine.class));
                
                LbapReporter
                        .reportUiClick(58);
                break;
            
            case 1:
                // 固件升级
                AirPurifierService.onEvent(new UpgradeTask(activity,
                        AppHolder.getInstance().getApp().getVersionName(), 1,
                        "android",
                        "cmcc",
                        true));
                
                LbapReporter
                        .reportUiClick(52);
                break;
            
            case 2:
                // 淘宝商城
                TaobaoShop.openTaobaoShop(activity);
                
                LbapReporter
                        .reportUiClick(57);
                break;
            
            case 3:
                // 意见反馈
                WebViewLauncher.openWebView(activity,
                        "http://www.vendor.example/feedback/?f=app", activity.getString(R.string.btn_feedback));
                
                LbapReporter
                        .reportUiClick(53);            
                break;
            
            case 4:
                // 售后服务
                WebViewLauncher.openWebView(activity,
                        "http://mall.vendor.example/index.php/article-service-63.html", activity.getString(R.string.btn_post_sale));
                
                LbapReporter
                        .reportUiClick(54);    
                break;
            
            case 5:
                // 关于
                activity.startActivity(
                        new Intent(activity, ActivityAbout.class));
                
                LbapReporter
                        .reportUiClick(55);
                break;
        }
        
        // BONUS_MINE has id 0, so this branch runs for the bonus row. It sets fanChangePending,
        // and MenuItemAdapter draws the red dot only while that flag is false.
        if (menuItem != null && menuItem.getId() == position) {
            // menuContainer is hidden only if it is visible; any other state is left as it is.
            if (menuContainer.getVisibility() == View.VISIBLE) {
                menuContainer.setVisibility(View.GONE);
            }
            
            // The dot is removed from the clicked row right away, because the adapter redraws it
            // only on the next getView.
            View textView = view.findViewById(R.id.txtMenuItem);
            if (textView != null && textView instanceof TextView) {
                ((TextView) textView).setCompoundDrawables(null, null, null, null);
            }
            
            AppPrefs.getInstance().putBoolean(menuItem.getKey(), true);
            
            activity.fanChangePending = true;
        }
        // Runs for every position, including those outside 0 to 5 that the switch ignores.
        activity.menuPopup.dismiss();
    }
    
    final ActivityDeviceList activity;
    private final MenuItemType menuItem;
    /**
     * Row container passed in at construction; hidden when the alert row is clicked.
     */
    private final View menuContainer;
    
    MenuItemClickListener(ActivityDeviceList activity, MenuItemType btMenuItem, View view) {
        this.activity = activity;
        menuItem = btMenuItem;
        menuContainer = view;
    }
}
