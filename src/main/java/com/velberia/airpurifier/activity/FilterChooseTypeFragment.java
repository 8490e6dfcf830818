/*
 * Filter-type page of the filter-change wizard. Three tappable rows (haze, formaldehyde and
 * washable) act as a single-choice group whose boxes are redrawn by updateFilterSelection. On
 * resume, the page preselects the type matching the current device's mode and reads fromWash from
 * the arguments. Next stores the choice and moves to the activity's washFragment, and return
 * finishes the activity. Both report statusCode12 when fromWash is set, and 1 otherwise.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterMode;
import com.velberia.airpurifier.stats.ViewUtils;

public class FilterChooseTypeFragment extends FilterChangeBaseFragment {
    private ImageView hazeSelectionBox;
    private ImageView formaldehydeSelectionBox;
    private ImageView waterSelectionBox;
    private boolean fromWash;
    private FilterMode selectedType;
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_filter_choose_filter_type;
    }

    @Override
    protected void initViews(View view) {
        ViewUtils.findView(view, R.id.haze_filter_lyt).setOnClickListener(this);
        ViewUtils.findView(view, R.id.formaldehyde_filter_lyt).setOnClickListener(this);
        ViewUtils.findView(view, R.id.water_filter_lyt).setOnClickListener(this);
        Button nextStepButton = (Button)ViewUtils.findView(view, R.id.next_step);
        nextStepButton.setOnClickListener(this);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        this.hazeSelectionBox = (ImageView)ViewUtils.findView(view, R.id.haze_filter_selection_box);
        this.formaldehydeSelectionBox = (ImageView)ViewUtils.findView(view, R.id.formaldehyde_filter_selection_box);
        this.waterSelectionBox = (ImageView)ViewUtils.findView(view, R.id.water_filter_selection_box);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast and getMac require a current AirDeviceImpl. Because this runs on every resume,
        // the selection is re-synced to the device mode each time the page returns, which drops an
        // unsaved tap.
        AirDeviceImpl device = (AirDeviceImpl)DeviceManager.getCurrentDevice();
        deviceId = device.getMac();
        int filterType = device.getMode().getValue();
        updateFilterSelection(filterType);
        Bundle args = getArguments();
        // Next writes false to fromWash in the shared arguments. So after coming back from the
        // next page, this reads false and later reports use status 1.
        fromWash = args.getBoolean("fromWash");
    }

    /**
     * Example: a filterType equal to FORMALDEHYDE's value checks only the middle box and sets
     * selectedType to FORMALDEHYDE. A value matching none of the three leaves both the boxes and
     * selectedType unchanged.
     */
    private void updateFilterSelection(int filterType) {
        if (filterType == FilterMode.NORMAL.getValue()) {
            setFilterChecked(this.hazeSelectionBox, true);
            setFilterChecked(this.formaldehydeSelectionBox, false);
            setFilterChecked(this.waterSelectionBox, false);
            this.selectedType = FilterMode.NORMAL;
        } else if (filterType == FilterMode.FORMALDEHYDE.getValue()) {
            setFilterChecked(this.hazeSelectionBox, false);
            setFilterChecked(this.formaldehydeSelectionBox, true);
            setFilterChecked(this.waterSelectionBox, false);
            this.selectedType = FilterMode.FORMALDEHYDE;
        } else if (filterType == FilterMode.WASHABLE.getValue()) {
            setFilterChecked(this.hazeSelectionBox, false);
            setFilterChecked(this.formaldehydeSelectionBox, false);
            setFilterChecked(this.waterSelectionBox, true);
            this.selectedType = FilterMode.WASHABLE;
        }
    }

    @Override
    public void onButtonClicked(int viewId) {
        switch (viewId) {
            case R.id.haze_filter_lyt:
                updateFilterSelection(FilterMode.NORMAL.getValue());
                return;
            case R.id.formaldehyde_filter_lyt:
                updateFilterSelection(FilterMode.FORMALDEHYDE.getValue());
                return;
            case R.id.water_filter_lyt:
                updateFilterSelection(FilterMode.WASHABLE.getValue());
                return;
            case R.id.next_step:
                // The choice goes into the shared Bundle that addFragment hands to the next page,
                // and fromWash is cleared there, so the following pages read false.
                getArguments().putInt("filterType", this.selectedType.getValue());
                getArguments().putBoolean("fromWash", false);
                if (fromWash) {
                    // Both branches add washFragment with return op 2; only the reported status
                    // differs.
                    addFragment(getFilterActivity().washFragment, FilterChangeActivity.statusCode12, FilterChangeActivity.modeCode8, deviceId, 2);
                    return;
                } else {
                    addFragment(getFilterActivity().washFragment, 1, FilterChangeActivity.modeCode8, deviceId, 2);
                    return;
                }
            case R.id.FrameLayoutReturn:
                FilterChangeActivity.stateFlag = true;
                if (fromWash) {
                    finishWithReport(FilterChangeActivity.statusCode12, FilterChangeActivity.modeCode8, deviceId);
                    return;
                }
                finishWithReport(1, FilterChangeActivity.modeCode8, deviceId);
                return;
            default:
                return;
        }
    }

    /**
     * Ignores the passed status and mode and always reports statusCode11 with mode 1. It then sets
     * filterType to 0, which FilterCompleteFragment.applyFilterChange treats as keeping the
     * device's current mode.
     */
    @Override
    public void backWithReport(int status, int modeCode, String deviceId) {
        super.backWithReport(FilterChangeActivity.statusCode11, 1, deviceId);
        getArguments().putInt("filterType", 0);
    }

    /**
     * Swaps the box image between the selected and unselected drawables.
     */
    private void setFilterChecked(ImageView view, boolean checked) {
        if (checked) {
            view.setImageResource(R.drawable.filter_type_sel);
        } else {
            view.setImageResource(R.drawable.filter_type_unsel);
        }
    }
}
