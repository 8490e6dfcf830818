/*
 * Lays a device head view over a list of device cards and keeps the two matched to the device's
 * power state. The list carries two blank spacer headers and a footer. The first header fills the
 * space above a 204 dp band. The second, 204 dp tall, is dropped when the device turns on and put
 * back when it turns off, either at once or by a 200 ms animation that also resizes the head.
 * Touches are split by hand between the head and the list. Head clicks arrive through onScroll as
 * numeric ids. setDevice must run before the first sizing layout, because that layout reads the
 * power state.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.base.log.Logger;
import com.cm.config.AppConfig;
import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceDetailNew;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.adapter.DeviceCardAdapter;
import com.velberia.airpurifier.stats.LbapReporter;

import java.util.List;

public class DeviceCardLayout extends FrameLayout implements HeadScrollListener {

    public DeviceCardLayout(Context context) {
        super(context);
        initViews(context);
    }

    static final String TAG = DeviceCardLayout.class.getSimpleName();
    static final boolean DEBUG = AppConfig.DEBUG;

    Context context;
    Device device;
    TouchTrackingListView listView;
    OnListScrollListener scrollListener;
    private View headerViewOne;
    View headerViewTwo;
    /**
     * Holds the bottom band reserved for the powered-on state: 204 dp once on, 0 once off, and
     * values in between while a power animation runs. refreshStatus compares it with the device
     * state to decide whether the spacers must change.
     */
    int marginBottom;
    DeviceHeadLayout headLayout;
    DeviceCardAdapter adapter;

    /**
     * Stays 0 until a layout sees a measured height, and onLayout treats 0 as the signal to size
     * the spacers. This class never refreshes it after that.
     */
    int measuredHeight;
    /**
     * Vertical touch boundary in px. A down event with y at most this value starts drag tracking,
     * and a tap released above it is also handed to the head. It is set in the first sizing
     * layout.
     */
    int contentOffset;
    /**
     * The head's minimum height in px, used as the top offset when the list is repositioned after
     * a spacer change.
     */
    int minHeight;
    private float touchStartY;
    private boolean touchStarted;
    private boolean isDragging;
    private float density;
    /**
     * Set when a spacer header was removed or re-added without animation. The next onLayout clears
     * it and scrolls the list.
     */
    private boolean pendingHeaderAdd;

    private void updateDensity() {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Truncates the result: for example, 8 dp at density 2.75 gives 22 px.
     */
    int dpToPx(float dp) {
        return (int) (density * dp);
    }

    private void initViews(Context context) {
        this.context = context;

        // Must run before any dpToPx call below; otherwise density is still 0 and every size comes
        // out as 0.
        updateDensity();

        listView = new TouchTrackingListView(this, context);
        headLayout = new DeviceHeadLayout(context);
        headLayout.setDeviceHeadClickListener(this);
        headLayout.setLimitHeight(dpToPx(204));
        this.minHeight = headLayout.getMinHeightPx();
        headerViewOne = new View(this.context);
        headerViewOne.setTag("header_view_one");
        headerViewTwo = new View(this.context);
        headerViewTwo.setTag("header_view_two");
        headerViewTwo.setMinimumHeight(dpToPx(204));
        View footerView = new View(this.context);
        footerView.setTag("footer_view");
        footerView.setMinimumHeight(dpToPx(8));

        // The order matters. The first spacer is resized in onLayout, and the second is the one
        // removed and re-added when the power changes.
        listView.addHeaderView(headerViewOne);
        listView.addHeaderView(headerViewTwo);
        
        listView.addFooter(footerView);

        addView(listView);
        // Added after the list, so the head is drawn over it and covers the whole card.
        addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setBackgroundColor(0xFFEFEFEF);
        int dp8 = dpToPx(8);
        listView.setPadding(dp8, 0, dp8, 0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debug(TAG, "dbg onLayout" + left + " " + top + " " + right + " " + bottom + " " + contentOffset + " "
                + marginBottom + " " + minHeight + " " + measuredHeight + " " + pendingHeaderAdd);
        super.onLayout(changed, left, top, right, bottom);

        if (measuredHeight == 0) {

            measuredHeight = getMeasuredHeight();

            final ViewGroup.LayoutParams lp = headerViewOne.getLayoutParams();
            final int deviceCardHeight = this.dpToPx(204);
            // With a 1920 px card and 204 dp = 612 px, the first header becomes 1308 px, leaving
            // exactly the 204 dp band below it.
            lp.height = measuredHeight - deviceCardHeight;
            // The changed header height only takes effect on another layout pass.
            this.requestLayout();

            // Power state 1 counts as powered on here. The head moves up by 204 dp, and touches
            // below measuredHeight - 204 dp go to the list.
            if(device.getPowerState() == 1) {
                headLayout.setHeight(measuredHeight-dpToPx(204));
                contentOffset = measuredHeight-dpToPx(204);
            } else {
                // When powered off the boundary is the full height, so any down event inside the
                // card starts tracking.
                contentOffset = measuredHeight;
            }

            listView.setSelectionFromTop(0, 0);
        }

        if (pendingHeaderAdd) {
            Logger.debug(TAG, "dbg requestAddHeaderView");
            pendingHeaderAdd = false;
            // Skips past every header so that the first card row starts minHeight px from the top.
            listView.setSelectionFromTop(listView.getHeaderViewsCount(), minHeight);
        }
    }

    /**
     * Package-private so that PowerOnUpdateListener can resize the head on each frame.
     */
    final void setHeadOffset(int headOffset){
        headLayout.setHeight(headOffset);
    }

    /**
     * Ignores null or empty lists, and needs the adapter that setDevice creates.
     */
    public void setHistoryWeatherPm25(List list) {
        if (list != null && list.size() > 0) {
            adapter.setHistoryWeatherPm25(list);
            adapter.refreshDeviceStatus(false);
        }
    }

    /**
     * Builds a fresh adapter on each call and refreshes it as an initial page before attaching it.
     */
    public void setDevice(Device device) {
        this.device = device;
        adapter = new MarginWrappedAdapter(this, context, this.device);
        adapter.refreshDeviceStatus(true);
        listView.setAdapter(adapter);
    }

    /**
     * Passing null weather keeps the adapter's current value. This method also re-enables the
     * power control and drops any pending timed reset, so togglePower has to disable the control
     * again after calling it.
     */
    public void refreshStatus(String weatherPm25 ,boolean isInitPage) {

        headLayout.bind(device, weatherPm25, isInitPage);
        adapter.refreshDeviceStatus(isInitPage);

        headLayout.setPowerEnable(true);
        if (resetPowerRunnable != null) {
            removeCallbacks(resetPowerRunnable);
            resetPowerRunnable = null;
        }

        if(weatherPm25!=null) {
        	adapter.setCurrentWeatherPm25(weatherPm25);
        }
        // Power state 1 targets 204 dp and every other state targets 0. A mismatch with
        // marginBottom means the state changed since the last adjustment.
        int tempHeight = device.getPowerState() == 1 ? dpToPx(204) : 0;
        Logger.debug(TAG, "refreshStatus init " + isInitPage + " mMarginBottom " + marginBottom + " tempHeight " + tempHeight);
        if (marginBottom != tempHeight) {
            // Animates only on a live change while the boundary sits at or below measured height
            // minus 204 dp. With 1920 px and 612 px, that means contentOffset of at least 1308.
            if (!isInitPage && this.contentOffset >= this.measuredHeight - dpToPx(204)) {
                if (device.getPowerState() == 1) { // turn on
                    startPowerOnAnimator();
                } else { // turn off
                    startPowerOffAnimator();
                }
            } else {
                if (device.getPowerState() == 1) { // power on
                    // Jumps straight to the powered-on layout: the second spacer goes and the full
                    // band is recorded.
                    listView.removeHeaderView(headerViewTwo);
                    marginBottom = dpToPx(204);
                    headerViewTwo.setMinimumHeight(0);
                    pendingHeaderAdd = !isInitPage; // scroll to the list on next layout unless it is the initial page
                } else { // power off
                    if (headerViewTwo.getParent() == null) {
                        listView.addHeaderView(headerViewTwo);
                        headerViewTwo.setMinimumHeight(dpToPx(204));
                        pendingHeaderAdd = !isInitPage; // scroll to the list on next layout unless it is the initial page
                    }
                    marginBottom = 0;
                }
                Logger.info(TAG, "POWER " + device.getPowerState() +" " + marginBottom);
            }
        }
    }

    public void startHeadAnimation() {
        headLayout.showMotorCard();
    }

    public void stopHeadAnimation() {
        headLayout.hideMotorCard();
    }

    private boolean initialized = false;

    private void initHeadLayout() {
        if (!initialized) {
            initialized = true;
            headLayout.reportFilterEvent(1, 1);
        }
    }

    private ValueAnimator powerOnAnimator;
    private ValueAnimator powerOffAnimator;

    private void startPowerOnAnimator() {
        Logger.debug(TAG, "dbg startPowerOnAnimator On " + (powerOnAnimator != null && powerOnAnimator.isRunning()));
        if (powerOffAnimator != null && powerOffAnimator.isRunning()) {
            powerOffAnimator.cancel();
        }
        if (powerOnAnimator != null && powerOnAnimator.isRunning()){
            return;
        }
        // Runs from the current margin to 204 dp over 200 ms. PowerOnUpdateListener applies each
        // value, and RemoveHeaderListener drops the second spacer at the end.
        powerOnAnimator = ValueAnimator.ofInt(marginBottom, dpToPx(204));
        powerOnAnimator.setDuration(200);
        powerOnAnimator.addUpdateListener(new PowerOnUpdateListener(this));
        powerOnAnimator.addListener(new RemoveHeaderListener(this));
        powerOnAnimator.start();
    }

    private void startPowerOffAnimator() {
        Logger.debug(TAG, "dbg startPowerOnAnimator Off " + (powerOffAnimator != null && powerOffAnimator.isRunning()));
        // The power-on run must be cancelled before the parent check below. A cancelled animator
        // still reports its end, so RemoveHeaderListener detaches the spacer first and the check
        // then puts it back.
        if (powerOnAnimator != null && powerOnAnimator.isRunning()) {
            powerOnAnimator.cancel();
        }
        if (powerOffAnimator != null && powerOffAnimator.isRunning()){
            return;
        }
        if (headerViewTwo.getParent() == null) {
            listView.addHeaderView(headerViewTwo);
        }
        // Runs from whatever margin was reached down to 0, so a reversal partway through still
        // takes 200 ms, over a shorter distance.
        powerOffAnimator = ValueAnimator.ofInt(marginBottom, 0);
        powerOffAnimator.setDuration(200);
        powerOffAnimator.addUpdateListener(new PullHeightUpdater(this));
        powerOffAnimator.start();
    }

    /**
     * Down and up events go through the standard path and also straight to the list, so the list
     * receives them even where the head covers it. Returns true for down, up and drags past the
     * threshold. Other events return whatever the standard path returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (ev.getY() > contentOffset) {
                    touchStarted = false;
                } else {
                    touchStarted = true;
                    touchStartY = ev.getY();
                }

                super.dispatchTouchEvent(ev);
                listView.dispatchTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchStarted) {
                    // The threshold is 30 raw pixels, not scaled by density. For example, a down
                    // at y 500 and a move to 540 differ by 40, so a drag starts. The list gets the
                    // move, then the same event, relabelled as a cancel, ends the head's gesture.
                    if (Math.abs(touchStartY - ev.getY()) > 30) {
                        isDragging = true;
                        listView.dispatchTouchEvent(ev);

                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        headLayout.dispatchTouchEvent(ev);
                        break;
                    }
                }
                // Moves below the threshold, or with no tracked down, use the standard path only.
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_UP:
                touchStarted = false;

                // A release with no drag above the boundary is also handed directly to the head's
                // show view.
                if (!isDragging && ev.getY() < contentOffset) {
                    headLayout.findViewById(R.id.device_head_show_view).onTouchEvent(ev);
                }
                isDragging = false;
                super.dispatchTouchEvent(ev);
                listView.dispatchTouchEvent(ev);
                break;

            default:
                return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public void onScroll(int id) {
        Logger.debug(TAG, "onClick action = " + id);
        switch (id) {
            case 3:
                togglePower();
                break;
            case 4:
                togglePower();
                break;
            case 2:
                if(context instanceof ActivityDeviceList) {
                	((ActivityDeviceList) context).openForecast();                    
                }
                LbapReporter.reportUiClick(14);
                break;
            case 5:
            case 7:
                // scroll_to picks the section of the detail page: 2 here (7 is the filter summary),
                // 1 for id 6.
                startDetailActivity(device, 2);
                break;
            case 6:
                startDetailActivity(device, 1);
                break;
            case 1:
            	DeviceManager.setCurrentDevice(this.device);
                // Id 1 acts only for cloud devices, by power state: 2 offers re-adding, while 0
                // and 1 open the detail page, each with its own report code. Any other device only
                // becomes current.
                if(device.isCloudDevice()) {
                	if(device.getPowerState() == 2){
	    	            if(context instanceof ActivityDeviceList) {
	    	                	((ActivityDeviceList) context).showReAddDialog();
	    	            }
                    LbapReporter.reportUiClick(22);
                	}else if(device.getPowerState() == 0){
                		if(context instanceof ActivityDeviceList) {
                			((ActivityDeviceList) context).openDeviceDetail();
	                	}
                        LbapReporter.reportUiClick(21);
                	}else if(device.getPowerState() == 1) {
                		if(context instanceof ActivityDeviceList) {
                			((ActivityDeviceList) context).openDeviceDetail();
	                	}
                        LbapReporter.reportUiClick(20);
                	}
                }
                break;
        }
    }
    
    /**
     * Makes the device current before the detail screen starts, and passes pageType in the
     * scroll_to extra.
     */
    private void startDetailActivity(Device device, int pageType) {
        DeviceManager.setCurrentDevice(device);
        Context context = getContext();
        Intent intent = new Intent(context, ActivityDeviceDetailNew.class);
        intent.putExtra("scroll_to", pageType);
        context.startActivity(intent);
    }

	/**
	 * Power state 2 shows the re-add dialog. A local, connected, unverified device goes to the
	 * add-device flow. Otherwise the state is flipped locally and redrawn at once.
	 */
	private void togglePower() {
		// With no device set, toggling does nothing.
		if(device!=null){
	        if (device.getPowerState() == 2){
	            if (context instanceof ActivityDeviceList) {
	                ((ActivityDeviceList) context).showReAddDialog();
	            }
	            LbapReporter.reportUiClick(22);
	        } else if (device.isLocalDevice() && device.isConnected() && !device.isPasswordVerified()){
	        	DeviceManager.setCurrentDevice(this.device);
	    		openAddDevice();
	        } else {
	        	boolean wasOff = device.getPowerState() == 0;
	        	// 1 when the power state was 0, otherwise 0.
	        	int power = wasOff
	        			? 1 : 0;
	        	// The new power state must be set before refreshStatus, which compares it with
	        	// marginBottom to move the spacers.
	        	device.setPower(power);
	        	refreshStatus(null,false);
	        	// Has to come after refreshStatus, which re-enables the power control and cancels
	        	// any pending reset, so that this disable holds.
	        	if (wasOff) {
	        		disablePowerTemporarily();
	        	}
	        }
        }
	}

    /**
     * Non-null while a timed reset may be pending; refreshStatus removes it and clears the field.
     */
    private Runnable resetPowerRunnable;

    /**
     * Disables the power control and posts one reused PowerOnFailTask for 3.5 s later, unless a
     * refreshStatus call cancels it first.
     */
    private void disablePowerTemporarily() {
        headLayout.setPowerEnable(false);
        if (resetPowerRunnable == null) {
            resetPowerRunnable = new PowerOnFailTask(this);
        }
        postDelayed(resetPowerRunnable, 3500);
    }
    
    private void openAddDevice(){
    	Intent intent = new Intent(getContext(), ActivityAddDevice.class);
    	intent.putExtra("AddDeviceUnAuth", true);
    	intent.putExtra("setPasswd", true);
    	getContext().startActivity(intent);   	    	
    }
    
    public void setOnListViewScrollListener(OnListScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Does nothing before setDevice has created an adapter.
     */
    public void pause() {
        if (adapter != null) {
            adapter.onPageHidden();
        }
    }

    public void resume() {
        // The head reports the page only once, on the first resume.
        initHeadLayout();

        if (adapter != null) {
            adapter.onPageShown();
        }
    }
}
