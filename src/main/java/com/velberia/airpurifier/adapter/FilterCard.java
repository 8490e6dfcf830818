/*
 * Filter-status card: refresh() reads the host device's filter percent, mode, wash count and run
 * hours, then picks one of three layouts (good above 5, low from 1 to 5, invalid at 0 or below)
 * and fills the text views. Taps on the menu icon, status image, buy and change buttons go to
 * onClick, which reports each with its own event code. The popup menu and the reset dialog pass
 * later choices to FilterMenuItemClickListener and the action classes, which call back into
 * openFilterChange. setupMenu rebuilds the popup in the constructor and on every refresh, so it
 * follows the current filter mode.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.ui.ActionMenu;
import com.galbemex.R;
import com.galbemex.device.FilterMode;
import com.velberia.airpurifier.activity.FilterChangeActivity;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.view.CustomDialog;
import com.xxx.framework.util.DisplayUtil;

import java.util.Random;

class FilterCard extends BaseCard implements OnClickListener {


    private RelativeLayout  filterLayout;
    private ImageView       menuIcon;

    private TextView title;
    private ImageView         statusShow;
    private TextView         statusContent;
    private Button changeBtn;
    private Button buyBtn;
    private TextView filterTotal;
    private TextView filterTotalContent;
    private TextView filterPercent;
    private TextView        filterPercentContent;
    private View btnLayout;
    private View            filterExplain;
    private View filterLineMiddle;
    private TextView         cleanNotice;
    private Button cleanNowBtn;

    private ListView menuList;
    /**
     * Package-private so FilterMenuItemClickListener can dismiss whichever window setupMenu built
     * last.
     */
    PopupWindow        menuWindow;

    /**
     * Set from the device's filter percent in refresh() and 0 before the first refresh; the change
     * button, the status texts and the washing screen read this field, not the device.
     */
    int lifePercent;

    /**
     * Entrance code sent by the change button; the menu's second item sends washEntranceType, and
     * the dialog actions send 1 directly.
     */
    private int entranceType = 1;
    int washEntranceType = 2;

    /**
     * Finds each child view in the inflated card and sets click listeners on the menu icon, status
     * image, buy and change buttons; the clean-now button gets its listener later in
     * updateCleanNotice. setupMenu runs last and reads host.device, so the host must already hold
     * a device.
     */
    public FilterCard(DeviceCardAdapter adapter, int res, int order) {
        super(adapter, res, order);
        this.filterLayout = (RelativeLayout)DeviceCardAdapter.findCardView(this, R.id.filter_layout);
        this.menuIcon = (ImageView)DeviceCardAdapter.findCardView(this, R.id.card_filter_menu_ic);
        this.menuIcon.setOnClickListener(this);
        this.title = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_card_title);
        this.statusShow = (ImageView)DeviceCardAdapter.findCardView(this, R.id.filter_status_show);
        statusShow.setOnClickListener(this);
        this.statusContent = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_status_content);
        this.buyBtn = (Button)DeviceCardAdapter.findCardView(this, R.id.buy_filter_btn);
        this.buyBtn.setOnClickListener(this);
        this.changeBtn = (Button)DeviceCardAdapter.findCardView(this, R.id.change_filter_btn);
        changeBtn.setOnClickListener(this);
        this.filterTotal = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_total);
        this.filterTotalContent = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_total_content);
        this.filterPercent = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_percent);
        this.filterPercentContent = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_percent_content);
        this.btnLayout = (View)DeviceCardAdapter.findCardView(this, R.id.btn_lyt);
        this.filterExplain = (View)DeviceCardAdapter.findCardView(this, R.id.filter_explain);
        this.filterLineMiddle = (View)DeviceCardAdapter.findCardView(this, R.id.filter_line_middle);
        this.cleanNotice = (TextView)DeviceCardAdapter.findCardView(this, R.id.filter_clean_notice);
        this.cleanNowBtn = (Button)DeviceCardAdapter.findCardView(this, R.id.clean_now_btn);
       this.setupMenu();
    }

    public int getType() {
        return 3;
    }

    public int priority() {
        return 3;
    }

    /**
     * Shows the popup below the anchor, 64 dp to the left and raised by half the anchor's height;
     * e.g. a 48 px icon gives a vertical offset of -24 px.
     */
    private void showMenu(Context context, View anchor) {
        this.menuWindow.showAsDropDown(anchor, -DisplayUtil.dpToPx(context, 64.0F), -(anchor.getHeight() / 2));
    }


    /**
     * Chooses the dialog entries by filter mode: a washable filter washed more than 15 times gets
     * cancel and replace with the generic reset text, one washed 15 times or fewer gets cancel and
     * clean with the wash text, and any other mode gets cancel and replace.
     */
    private void showResetDialog() {
        ActionMenu menu = new ActionMenu();
        if(FilterMode.WASHABLE.equals(host.device.getMode())) {
            menu.put("取消", new WashCancelAction(this));
            // setupMenu and updateStatusText use the same limit of 15 washes, so the dialog, the
            // menu and the status text switch together.
            if(host.device.getWashCount() > 15) {
                menu.put("更换滤网",  new WashReplaceAction(this));
                new CustomDialog(host.context,
                        host.context.getString(R.string.reset_filter)
                        , host.context.getString(R.string.reset_filter_content)
                        , menu).show();
            } else {
                menu.put("清洗滤网", new WashCleanAction(this));
                new CustomDialog(host.context,
                    host.context.getString(R.string.reset_filter)
                    , host.context.getString(R.string.reset_filter_content_wash)
                    , menu).show();
            }
        } else {
            menu.put("取消",  new ViewCancelAction(this));
            menu.put("更换滤网",  new ViewReplaceAction(this));
            new CustomDialog(host.context,
                    host.context.getString(R.string.reset_filter)
                    , host.context.getString(R.string.reset_filter_content)
                    , menu).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case reports card type 3 with its own event code; other view ids do nothing.
        switch(view.getId()) {
        case R.id.card_filter_menu_ic:
            showMenu(this.host.context, view);
            LbapReporter.reportCardsClick(3, priority(), 35, this.host.currentPm25, this.host.weatherPm25, this.host.pm25Level, host.getDeviceId());
            break;
        // Tapping the status image only reports the click.
        case R.id.filter_status_show:
            LbapReporter.reportCardsClick(3, priority(), 31, this.host.currentPm25, this.host.weatherPm25, this.host.pm25Level, host.getDeviceId());
            break;
        case R.id.buy_filter_btn:
            TaobaoShop.openTaobaoShop(this.host.context);
            LbapReporter.reportCardsClick(3, priority(), 32, this.host.currentPm25, this.host.weatherPm25, this.host.pm25Level, host.getDeviceId());
            break;
        case R.id.change_filter_btn:
            // Above 9 percent the user confirms through the reset dialog first; at 9 or below the
            // change screen opens at once with entranceType.
            if(this.lifePercent > 9) {
                showResetDialog();
            } else {
                openFilterChange(entranceType);
            }

            LbapReporter.reportCardsClick(3, priority(), 33, this.host.currentPm25, this.host.weatherPm25, this.host.pm25Level, host.getDeviceId());
            break;
        }
    }


    /**
     * When the device's filter percent is -1, returns lifeDays times 20 plus a random 0 to 9, or
     * only the random part if daysLeft is negative; e.g. lifeDays 3 with daysLeft 0 gives 60 to
     * 69. Otherwise returns lifeDays unchanged. A new Random is made on each call, so repeated
     * refreshes can show different numbers.
     */
    private int computeLifeLeft(int lifeDays, int daysLeft) {
        if(this.host.device.getFilterPercent() == -1) {
            int base;
            if(daysLeft < 0) {
                base = 0;
            } else {
                base = lifeDays * 20;
            }

            return base + (new Random()).nextInt(10);
        } else {
            return lifeDays;
        }
    }


    /**
     * Fills filterPercentContent with lifePercent scaled by a figure per mode, using integer
     * division: normal mode uses 145, so 50 percent shows 72, and formaldehyde mode uses 116. The
     * percent argument only picks the good or the bad string; at 0 or below those two modes leave
     * the text as it was, and other modes leave it untouched.
     */
    private void updateStatusText(int percent) {
        FilterMode mode = this.host.device.getMode();
        if(FilterMode.NORMAL.equals(mode)) {
            if(percent > 5) {
                this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.detail_filter_content), new Object[]{Integer.valueOf(this.lifePercent * 145 / 100)}));
            } else if(percent > 0) {
                this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.detail_filter_content_bad), new Object[]{Integer.valueOf(this.lifePercent * 145 / 100)}));
            }
        } else if(FilterMode.WASHABLE.equals(mode)) {
            // For a washable filter with no washes, 116 is used as is.
            int usedDays = this.host.device.getWashCount();
            if(usedDays == 0) {
                this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.filter_total_content_wash), new Object[]{Integer.valueOf(this.lifePercent * 116 / 100)}));
            } else {
                // capacity drops by 3% for every wash
                int capacity = (int)(116.0D * Math.pow(0.97D, (double)usedDays));
                // e.g. 2 washes give (int)(116 × 0.9409) = 109, so 50 percent shows 54; above 15
                // washes a different string is used.
                if(usedDays > 15) {
                    this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.filter_total_content_wash2), new Object[]{Integer.valueOf(capacity * this.lifePercent / 100)}));
                } else {
                    this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.filter_total_content_wash), new Object[]{Integer.valueOf(capacity * this.lifePercent / 100)}));
                }
            }
        } else if(FilterMode.FORMALDEHYDE.equals(mode)) {
            if(percent > 5) {
                this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.detail_filter_content), new Object[]{Integer.valueOf(this.lifePercent * 116 / 100)}));
            } else if(percent > 0) {
                this.filterPercentContent.setText(String.format(this.host.context.getString(R.string.detail_filter_content_bad), new Object[]{Integer.valueOf(this.lifePercent * 116 / 100)}));
            }
        }

    }

    /**
     * Called only from the good branch of refresh; the low and invalid branches hide the notice
     * and button themselves. When cleaning is needed it replaces the status text and image that
     * refresh has just set, and attaches a new WashingFilterClickListener on each call.
     */
    private void updateCleanNotice() {
        if(this.host.device.isNeedClean()) {
            this.statusContent.setText(R.string.need_clean_filter_notice1);
            this.cleanNotice.setText(R.string.need_clean_filter_notice2);
            this.statusShow.setImageResource(R.drawable.filter_slow);
            this.cleanNotice.setVisibility(View.VISIBLE);
            this.cleanNowBtn.setVisibility(View.VISIBLE);
            this.cleanNowBtn.setOnClickListener(new WashingFilterClickListener(this));
        } else {
            this.cleanNotice.setVisibility(View.GONE);
            this.cleanNowBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the filter change screen with the device's MAC as "did" and the given entrance code;
     * the change button, the popup menu and the dialog actions all come through here.
     */
    final void openFilterChange(int entrance) {
        Intent intent = new Intent(this.host.context, FilterChangeActivity.class);
        intent.putExtra("did", this.host.device.getMac());
        intent.putExtra("entrance_type", entrance);
        this.host.context.startActivity(intent);
    }

    /**
     * Makes a new popup window on each call and replaces menuWindow. The list shows the
     * wash-filter items only for a washable filter with 15 or fewer washes, and the same flag
     * tells FilterMenuItemClickListener which event code to report.
     */
    private void setupMenu() {
        View menuView = View.inflate(this.host.context, R.layout.menu_popup, null);
        this.menuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.menuWindow.setBackgroundDrawable(this.host.context.getResources().getDrawable(R.drawable.mune_bg));
        this.menuWindow.setOutsideTouchable(true);
        this.menuWindow.setFocusable(true);
        this.menuWindow.setTouchable(true);
        this.menuList = (ListView)menuView.findViewById(R.id.lvMenu);
        ArrayAdapter adapter;
        boolean washable = false;
        if(FilterMode.WASHABLE.equals(this.host.device.getMode())) {
            if(this.host.device.getWashCount() > 15) {
                adapter = new ArrayAdapter(this.host.context, R.layout.menu_item, R.id.txtMenuItem, this.host.context.getResources().getStringArray(R.array.array_menu_items_of_view_filter_activity));
            } else {
                washable = true;
                adapter = new ArrayAdapter(this.host.context, R.layout.menu_item, R.id.txtMenuItem, this.host.context.getResources().getStringArray(R.array.array_menu_items_of_wash_filter_activity));
            }
        } else {
            adapter = new ArrayAdapter(this.host.context, R.layout.menu_item, R.id.txtMenuItem, this.host.context.getResources().getStringArray(R.array.array_menu_items_of_view_filter_activity));
        }
        this.menuList.setDivider(null);
        this.menuList.setAdapter(adapter);
        this.menuList.setOnItemClickListener(new FilterMenuItemClickListener(this, washable));
    }


    /**
     * Call after the host's device data changes. lifePercent is read first because
     * updateStatusText, the change button and WashingFilterClickListener use that field.
     */
    public void refresh() {
        this.lifePercent = this.host.device.getFilterPercent();
        setupMenu();
        // The wind speed value is passed as daysLeft; computeLifeLeft uses only its sign, and only
        // when the filter percent is -1.
        int daysLeft = this.host.device.getWindSpeed();
        int lifeLeft = this.computeLifeLeft(this.host.device.getRunHours(), daysLeft);
        FilterMode mode = this.host.device.getMode();
        // Any other mode keeps the previous title.
        if(FilterMode.NORMAL.equals(mode)) {
            this.title.setText("滤网状态");
        } else if(FilterMode.WASHABLE.equals(mode)) {
            this.title.setText("水洗滤网状态");
        } else if(FilterMode.FORMALDEHYDE.equals(mode)) {
            this.title.setText("甲醛滤网状态");
        }

        // Integer division: a lifeLeft of 30 gives 2, and anything below 12 shows the half string.
        int years = lifeLeft / 12;
        String yearsText;
        if(years <= 0) {
            yearsText = this.host.context.getString(R.string.half);
        } else {
            yearsText = String.valueOf(years);
        }

        // Above 5 the buttons are hidden and updateCleanNotice decides the clean notice; from 1 to
        // 5 the buttons show with buy in green; at 0 or below, -1 included, change is in green and
        // the explanation rows are hidden.
        if(this.lifePercent > 5) {
            this.btnLayout.setVisibility(View.GONE);
            this.filterExplain.setVisibility(View.VISIBLE);
            this.filterLineMiddle.setVisibility(View.VISIBLE);
            this.statusShow.setImageResource(R.drawable.filter_status_good);
            this.statusContent.setText(Html.fromHtml(host.context.getString(R.string.filter_status_good_html)));
            this.filterTotal.setText(String.format(this.host.context.getString(R.string.detail_filter_total), new Object[]{Integer.toString(lifeLeft)}));
            this.filterTotalContent.setText(String.format(this.host.context.getString(R.string.detail_filter_total_content), new Object[]{yearsText}));
            this.filterPercent.setText(String.format(this.host.context.getString(R.string.device_filter_status_content), new Object[]{Integer.valueOf(this.lifePercent)}));
            this.updateStatusText(this.lifePercent);
            this.updateCleanNotice();
        } else if(this.lifePercent > 0) {
            cleanNotice.setVisibility(View.GONE);
            cleanNowBtn.setVisibility(View.GONE);
            this.btnLayout.setVisibility(View.VISIBLE);
            this.filterExplain.setVisibility(View.VISIBLE);
            this.filterLineMiddle.setVisibility(View.VISIBLE);
            this.buyBtn.setBackgroundResource(R.drawable.selector_detail_filter_btn_green);
            this.buyBtn.setTextColor(this.host.context.getResources().getColor(R.color.color_white));
            this.changeBtn.setBackgroundResource(R.drawable.selector_detail_filter_btn_white);
            this.changeBtn.setTextColor(this.host.context.getResources().getColor(R.color.btn_text_green));
            this.statusShow.setImageResource(R.drawable.filter_status_bad);
            this.statusContent.setText(Html.fromHtml(host.context.getString(R.string.filter_status_bad_html)));
            this.filterTotal.setText(String.format(this.host.context.getString(R.string.detail_filter_total), new Object[]{Integer.toString(lifeLeft)}));
            this.filterTotalContent.setText(String.format(this.host.context.getString(R.string.detail_filter_total_content), new Object[]{yearsText}));
            this.filterPercent.setText(Html.fromHtml(String.format(this.host.context.getString(R.string.device_filter_status_bad_content), new Object[]{Integer.valueOf(this.lifePercent)})));
            this.updateStatusText(this.lifePercent);
        } else {
            cleanNotice.setVisibility(View.GONE);
            cleanNowBtn.setVisibility(View.GONE);
            this.filterLineMiddle.setVisibility(View.GONE);
            this.filterExplain.setVisibility(View.GONE);
            this.btnLayout.setVisibility(View.VISIBLE);
            this.buyBtn.setBackgroundResource(R.drawable.selector_detail_filter_btn_white);
            this.buyBtn.setTextColor(this.host.context.getResources().getColor(R.color.btn_text_green));
            this.changeBtn.setBackgroundResource(R.drawable.selector_detail_filter_btn_green);
            this.changeBtn.setTextColor(this.host.context.getResources().getColor(R.color.color_white));
            this.statusShow.setImageResource(R.drawable.filter_status_invalid);
            this.statusContent.setText(Html.fromHtml(host.context.getString(R.string.filter_status_invalid_html)));
        }

    }


}
