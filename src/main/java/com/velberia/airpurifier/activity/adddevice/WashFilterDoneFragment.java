/*
 * Last step of the filter cleaning flow. Its single button sends a ResetFilterRequest for the
 * current device's MAC, with the cloud account's uid and session id. While the request runs, a
 * spinner is shown over the activity's root view and the window is dimmed. ResetFilterCallback
 * routes both outcomes to hideProgress through ResetFilterHandler, and on success it also closes
 * the activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galbemex.R;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.net.http.request.ResetFilterRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.ViewUtils;

public class WashFilterDoneFragment extends StepFragment {

    /**
     * Created on first use and kept, so repeated requests reuse one bar.
     */
    private ProgressBar progressBar;

    public WashFilterDoneFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wash_filter_done, container, false);
        // The done button is registered with StepFragment as this step's next button.
        super.setNextButton((Button) ViewUtils.findView(view, R.id.wash_done_btn));
        return view;
    }

    @Override
    protected void onNextClicked() {
        // The activity is captured here so that the callback can finish it and reach its main
        // looper.
        final FragmentActivity activity = getActivity();
        String cmUserId = CloudAccountModel.getInstance().getUid();
        String sessionId = CloudAccountModel.getInstance().getSessionId();
        String deviceId = DeviceManager.getCurrentDevice().getMac();
        // Progress is shown before the request is sent, and either answer hides it again.
        showProgress();
        ResetFilterRequest resetRequest = new ResetFilterRequest(activity, cmUserId, sessionId, deviceId, new ResetFilterCallback(this, activity));
        AirPurifierService.onEvent(resetRequest);
    }

    private void showProgress() {
        if (null == progressBar) {
            progressBar = new ProgressBar(getActivity());
            // The bar is centred at its own size on the root view. It is added only once.
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The cast below requires the root view to be a FrameLayout.
            params.gravity = Gravity.CENTER;
            ((FrameLayout) getView().getRootView()).addView(progressBar, params);
        }
        progressBar.setVisibility(View.VISIBLE);
        dimWindow();
    }

    private void dimWindow() {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Alpha 0.70 makes the whole window 70% opaque while the request runs; restoreWindow sets
        // it back to 1.0.
        params.alpha = 0.70F;
        getActivity().getWindow().setAttributes(params);
    }

    private void restoreWindow() {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 1.0F;
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Does nothing if the bar was never created. Both the success and the error answer reach it.
     */
    final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            restoreWindow();
        }
    }
}
