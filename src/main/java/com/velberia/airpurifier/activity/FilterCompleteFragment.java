/*
 * Final page of the filter-change wizard, which calls resetFilter on the current device. Next
 * opens a FilterCompleteDialog, and its confirm button (via FilterResetDialogListener) shows the
 * resetting prompt and calls applyFilterChange. That method writes the reset, clears two stored
 * alert points, and posts FilterCompleteDelayTask, which later posts FilterCompleteFinishTask.
 * Return finishes the activity at once, and each step sends a change-filter report.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePrefs;
import com.galbemex.device.DevicePrefsManager;
import com.galbemex.device.FilterMode;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.dialog.FilterCompleteDialog;

public class FilterCompleteFragment extends FilterChangeBaseFragment {
    private FilterCompleteDialog progressDialog;
    String deviceId;

    @Override
    protected int getLayoutId() {
        // deviceId is read here rather than in initViews because onCreateView calls getLayoutId
        // first, and the report in initViews already needs it.
        Bundle args = getArguments();
        deviceId = args.getString("did");
        return R.layout.fragment_change_filter_complete;
    }

    @Override
    public void onButtonClicked(int viewId) {
        switch (viewId) {
            case R.id.next_step:
                showResetDialog();
                LbapReporter.reportChangeFilter(FilterChangeActivity.statusCode17, FilterChangeActivity.modeCode15, 2, FilterChangeActivity.openTimestamp, deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
                return;
            case R.id.FrameLayoutReturn:
                finishWithReport(FilterChangeActivity.statusCode17, FilterChangeActivity.modeCode15, deviceId);
                return;
            default:
                return;
        }
    }

    private void showResetDialog() {
        this.progressDialog = new FilterCompleteDialog(getActivity(), 100);
        this.progressDialog.show();
        this.progressDialog.setListener(new FilterResetDialogListener(this));
        LbapReporter.reportChangeFilter(FilterChangeActivity.statusCode18, FilterChangeActivity.modeCode16, 1, FilterChangeActivity.openTimestamp, deviceId,0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.textViewNavigationTitle)).setText(R.string.title_change_colatorium);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        ((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
        View promptLayout = view.findViewById(R.id.prompt_layout);
        // The prompt stays hidden until showResettingPrompt reveals it after the user confirms.
        promptLayout.setVisibility(View.GONE);
        LbapReporter.reportChangeFilter(0, FilterChangeActivity.modeCode15, 1, FilterChangeActivity.openTimestamp, deviceId,0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    /**
     * Relies on rootView from onCreateView and turns the hidden prompt into a spinner with the
     * resetting text.
     */
    final void showResettingPrompt() {
        View promptLayout = rootView.findViewById(R.id.prompt_layout);
        View progressBar = rootView.findViewById(R.id.progress);
        TextView stateText = (TextView) rootView.findViewById(R.id.txt_state);
        progressBar.setVisibility(View.VISIBLE);
        stateText.setText(R.string.colatorium_reseting);
        promptLayout.setVisibility(View.VISIBLE);
    }

    final void applyFilterChange() {
        int filterType;
        AirDeviceImpl device = (AirDeviceImpl)DeviceManager.getCurrentDevice();
        // A local, connected, unverified device opens add-device instead; nothing is written, and
        // the prompt stays in the resetting state.
        if (device.isLocalDevice() && device.isConnected() && !device.isPasswordVerified()) {
            openAddDevice();
        } else {
            Bundle args = getArguments();
            filterType = args.getInt("filterType");
            // 0 means no new type was chosen: FilterChooseTypeFragment.backWithReport writes 0,
            // and getInt also returns 0 for an absent key. The current mode is then reset with
            // false for WASHABLE and true otherwise. A chosen WASHABLE gets true and any other
            // chosen type gets false, so the flag is inverted between the two cases.
            if (filterType == 0) {
                if (FilterMode.WASHABLE.equals(device.getMode())) {
                    device.resetFilter(device.getMode(), false);
                } else {
                    device.resetFilter(device.getMode(), true);
                }
            } else if (FilterMode.WASHABLE.getValue() == filterType) {
                device.resetFilter(FilterMode.fromValue(filterType), true);
            } else {
                device.resetFilter(FilterMode.fromValue(filterType), false);
            }

            // Only this branch clears the alert-point keys for the device's MAC, so the unverified
            // path keeps them.
            DevicePrefs prefs = DevicePrefsManager.getPrefs(device.getMac());
            prefs.removeKey("filter_alert_point_0");
            prefs.removeKey("filter_alert_point_5");
            // 3000 ms later, FilterCompleteDelayTask swaps the spinner for the success text.
            rootView.postDelayed(new FilterCompleteDelayTask(this), 3000L);
        }
    }

    /**
     * Both extras are set to true for ActivityAddDevice, and this page stays on the resetting
     * prompt underneath.
     */
    private void openAddDevice() {
        Intent intent = new Intent(getActivity(), ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }
}
