/*
 * Base class for the filter-change wizard pages. onCreateView inflates the subclass layout into
 * rootView and calls initViews, and clicks reach onButtonClicked by view id. Helpers go back,
 * finish the activity, or replace R.id.container with the next page. Each helper sends a
 * change-filter report using the static openTimestamp, filterRemaining and filterLifeDays held by
 * FilterChangeActivity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;

abstract class FilterChangeBaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews(View paramView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Pops to the previous page, then reports with return op 9; subclasses may override this to
     * change the reported codes.
     */
    public void backWithReport(int status, int modeCode, String deviceId) {
        getActivity().onBackPressed();
        LbapReporter.reportChangeFilter(status, modeCode, 9, FilterChangeActivity.openTimestamp
                , deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    /**
     * Closes the whole wizard, then reports with return op 3.
     */
    public void finishWithReport(int status, int modeCode, String deviceId) {
        getActivity().finish();
        LbapReporter.reportChangeFilter(status, modeCode, 3, FilterChangeActivity.openTimestamp
                , deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    protected void onButtonClicked(int viewId) {
    }

    @Override
    public final void onClick(View v) {
        onButtonClicked(v.getId());
    }

    /**
     * The next page receives this page's arguments Bundle, so keys put into it beforehand
     * (filterType, fromWash) travel along. The replace goes on the back stack so backWithReport
     * can return here.
     */
    protected final void addFragment(Fragment fragment, int status, int modeCode
            , String deviceId, int rtnOp) {
        fragment.setArguments(getArguments());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        transaction.addToBackStack((String) null);
        transaction.commit();

        LbapReporter.reportChangeFilter(status, modeCode, rtnOp, FilterChangeActivity.openTimestamp
                , deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    /**
     * The cast requires the host activity to be a FilterChangeActivity.
     */
    protected FilterChangeActivity getFilterActivity() {
        return (FilterChangeActivity)getActivity();
    }
}
