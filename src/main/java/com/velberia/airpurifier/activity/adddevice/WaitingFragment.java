/*
 * Waiting screen of device setup, which counts down while listening for setup signals. A Timer
 * fires each second off the UI thread and posts a CountdownTick to handler, which shows
 * remainingSeconds or fails once it drops below zero. Signal 10010 ends the wait through
 * onRestoreState, 10011 through onCreateState, and cancel or back through onSaveState, each with a
 * timeOffset measured since the last onResume. Signal 10030 carries progress. Each ending stops
 * the timer and clears handler.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;

import java.util.Timer;

public class WaitingFragment extends BaseFragment implements View.OnClickListener,
        SignalListener {

    TextView descView;
    ImageView iconView;
    Button cancelButton;
    private static final String TAG = WaitingFragment.class.getSimpleName();
    private WaitingListener listener;
    int timeoutSeconds = 60;
    private Timer timer;
    private long startTime;
    Handler handler;
    private TextView titleView;
    private int titleRes;
    TextView counterView;
    /**
     * Evaluated at construction to 120, but bindViews resets it to timeoutSeconds before the
     * counter is first shown.
     */
    int remainingSeconds = 2 * timeoutSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created in onCreateView on the main thread, so ticks and hints posted to it can touch
        // views.
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_add_device_setup_waiting, container, false);
        bindViews(view);
        // Registered here and removed in onDestroyView, so signals arrive only while the view
        // exists.
        AppHolder.getInstance().getApp().addListener(this);
        return view;
    }

    public void setTitleRes(int res) {
        this.titleRes = res;
        if (null != titleView) {
            titleView.setText(res);
        }
    }

    private void bindViews(View view) {
        remainingSeconds = timeoutSeconds;
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        if (titleRes > 0) {
            titleView.setText(titleRes);
        }

        counterView = (TextView) view.findViewById(R.id.tvCounter);
        counterView.setText("" + remainingSeconds);

        iconView = (ImageView) view.findViewById(R.id.icon);
        descView = (TextView) view.findViewById(R.id.desc);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setVisibility(Button.INVISIBLE);
        cancelButton.setOnClickListener(this);

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppHolder.getInstance().getApp().removeListener(this);
        // Drops queued ticks and step hints so none run against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, so timeOffset measures time since the latest resume, not since
        // creation.
        startTime = System.currentTimeMillis();
        counterView.setText("" + remainingSeconds);
        // A running timer is kept. A new one starts only after stopCountdown or onDestroyView has
        // cleared it, and it first fires one second later.
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new WaitingTimerTask(this), 1000, 1000);
        }
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.FrameLayoutReturn)
                || (id == R.id.cancel)) {
            stopCountdown();
            // Clears ticks that were already posted before the cancel, along with any pending step
            // hints.
            handler.removeCallbacksAndMessages(null);

            if(null != listener) {
                Bundle extras = new Bundle();
                extras.putLong("timeOffset", System.currentTimeMillis() - startTime);
                listener.onSaveState(extras);
            }
        }
    }

    public synchronized void stopCountdown() {
        // Resets to the full timeout, so a later onResume shows the complete count again.
        remainingSeconds = timeoutSeconds;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSignalReceived(Signal signal) {
        if (signal.getCode() == 10010) {
            //device found, stop countdown
            stopCountdown();
            handler.removeCallbacksAndMessages(null);

            if(null != listener) {
                Bundle extras = signal.getExtras();
                if( null == extras ) {
                    extras = new Bundle();
                }
                extras.putLong("timeOffset", System.currentTimeMillis() - startTime);
                listener.onRestoreState(extras);
            }
        } else if (signal.getCode() == 10011) {
            //notify connect error, stop countdown
            notifyFailed(signal);
        } else if (signal.getCode() == 10030) {
            Bundle extras = signal.getExtras();
            // -1 marks a signal without extras; when extras exist but have no progress key, getInt
            // yields 0.
            int progress = -1;
            if(null != extras) {
                progress = extras.getInt("progress");
            }

            updateProgress(progress);
        }
    }

    /**
     * Also reached from CountdownTick on timeout, with that signal's reason 1.
     */
    void notifyFailed(Signal signal) {
        Log.d(TAG, "onFailed: " + signal);
        stopCountdown();
        handler.removeCallbacksAndMessages(null);

        if(null != listener) {
            Bundle extras = signal.getExtras();
            if( null == extras )
                extras = new Bundle();
            extras.putLong("timeOffset", System.currentTimeMillis() - startTime);
            listener.onCreateState(extras);
        }
    }

    private void updateProgress(int progress) {
        // Only progress 1 starts the timed hints, but every value, including -1, is still
        // forwarded.
        if (progress == 1) {
            scheduleStepHints();
        }

        if (null != listener) {
            listener.onProgress(progress);
        }
    }

    private void scheduleStepHints() {
        // Hints appear at 0, 10 and 20 seconds. The first also resets remainingSeconds, restarting
        // the countdown from the full timeout.
        handler.post(new ShowFirstStepHint(this));
        handler.postDelayed(new ShowSecondStepHint(this), 10 * 1000);
        handler.postDelayed(new ShowThirdStepHint(this), 20 * 1000);
    }

    public void setListener(WaitingListener listener) {
        this.listener = listener;
    }
}
