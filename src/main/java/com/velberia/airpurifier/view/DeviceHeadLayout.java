/*
 * FrameLayout header for a device screen that inflates device_head_layout and hands its parts to
 * three helpers: DeviceHeadControls, DeviceHeadShowPanel and HeadBackgroundAnimator. bind stores
 * the device and pm25 text and refreshes all three. setHeight clamps a requested height and
 * requests layout; onMeasure then passes that height to the panel and controls through their
 * onScroll. The tallest allowed height comes from the parent's measure spec, and click reports
 * include whether the header is collapsed.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.Device;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.weather.AirLevel;
import com.velberia.airpurifier.weather.AirQualityUtils;

public class DeviceHeadLayout extends FrameLayout {
    static final String TAG = DeviceHeadLayout.class.getSimpleName();
    private Context context;

    Device device;
    String pm25;
    int controlHeight = 0;
    private float density;
	private int currentHeight = 0;
	DeviceHeadControls headControls;
	private DeviceHeadShowPanel showPanel;
	private HeadBackgroundAnimator backgroundAnimator;
	private HeadScrollListener scrollListener;
	int maxHeight;

	public DeviceHeadLayout(Context context) {
        this(context, null);
    }

    public DeviceHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.device_head_layout, this, true);
		initDensity();
        initChildren(view);
        setBackgroundColor(Color.WHITE);
	}

    private void initChildren(View view) {
    	headControls = new DeviceHeadControls(this, view);
        showPanel = new DeviceHeadShowPanel(this, view);
        backgroundAnimator = new HeadBackgroundAnimator(this, view);
	}

	private void initDensity() {
		density = context.getResources().getDisplayMetrics().density;
	}

    public void bind(Device device, String pm25, boolean init) {
        this.device = device;
        // A null pm25 keeps the previous value, so callers can refresh the device without
        // repeating the reading.
        if (pm25 != null) {
			this.pm25 = pm25;
		}
        headControls.refreshStatus();
		showPanel.refreshPowerState(init);
        backgroundAnimator.updateBackground(init);
    }

    public int getMinHeightPx() {
        return dp2px(140);
    }

    /**
     * Needs bind first, since the log line reads the device. The height is clamped to between
     * 140dp and maxHeight. Before the first measure maxHeight is 0, so any height at or above the
     * minimum becomes 0, which onMeasure treats as unset and replaces with the full height.
     */
    public boolean setHeight(int height) {
		Logger.info(TAG, "POWER " + device.getPowerState() + " height " + height);
		if (height < dp2px(140)){
            height = dp2px(140);
        }else if (height > maxHeight)
			height = maxHeight;

        // Returns false when the clamped height is unchanged, and no layout is requested.
        if (currentHeight == height)
            return false;
		currentHeight = height;

        requestLayout();

        return true;
    }

    public void setLimitHeight(int limitHeight) {
        this.controlHeight = limitHeight;
    }
    @Override
	public void setClickable(boolean clickable) {
        showPanel.setShowButtonClickable(clickable);
        headControls.setButtonsClickable(clickable);
    }

	public void setPowerEnable(boolean enable) {
		showPanel.setShowButtonClickable(enable);
	}

	public void showMotorCard() {
		showPanel.showMotorCard();
	}

	public void hideMotorCard() {
		showPanel.hideMotorCard();
	}

	public void reportFilterEvent(int actionId, int target) {
		int pm2_5 = -1;
		int cadr = -1;
		try {
			// A failed parse leaves its value at -1. pm25 is parsed first, so a null or
			// non-numeric pm25 skips the reading and both values stay -1.
			pm2_5 = Integer.parseInt(pm25);
			cadr = Integer.parseInt(device.getReadingText(3));
		} catch (Exception e) {
		}
		// Power state 1 is reported as mode 2, any other state as mode 1.
		int mode = device.getPowerState() == 1 ? 2 : 1;
		LbapReporter.reportDeviceCardClick(actionId, target, mode, device.getMac(), cadr, pm2_5);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug(TAG, "onMeasure " +  currentHeight + " measureHeight " + h);
        // A zero-height spec is ignored, so maxHeight and currentHeight keep their last values.
        if (h == 0) return;
		maxHeight = h;
		Logger.debug(TAG, "onMeasure MAX_HEIGHT " + maxHeight + " " + this);

        // Zero means no height has been set yet, so the first measure opens the header fully.
        if (currentHeight==0) {
            currentHeight = maxHeight;
        }
        applyHeight(currentHeight);
        setMeasuredDimension(w, currentHeight);
    }

	final void reportClick(int target) {
		// Step 2 means the header is within 10px of its minimum height, and 1 means otherwise. The
		// step is passed as the target argument, with the click target as the action id.
		int step = currentHeight <= getMinHeightPx()+ 10 ? 2 : 1;
		reportFilterEvent(target, step);
	}

    private void applyHeight(int height) {
        showPanel.onScroll(height);
        headControls.onScroll(height);
    }


    /**
     * Truncates rather than rounds: 140dp at density 2.625 is 367.5, so 367px.
     */
    final int dp2px(int dp) {
        return (int) (dp * density);
    }


	final AirLevel getPmLevel() {
		// Power state 1 takes the level from the device's reading 3; any other state, or a
		// non-numeric reading, falls back to the pm25 string.
		if (device != null && device.getPowerState() == 1) {
			String p = device.getReadingText(3);
			try {
				return AirQualityUtils.levelFromValue(Integer.parseInt(p));
			} catch (NumberFormatException e) {
			}
		}
		return AirQualityUtils.levelFromString(pm25);
	}


	public void setDeviceHeadClickListener(HeadScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

    public void performAction(int viewId) {
        Logger.debug(TAG, "onViewClick "+ viewId );
        // Without a listener the id is dropped.
        if (scrollListener!=null){
			scrollListener.onScroll(viewId);
        }
    }

}
