/*
 * Handles the two buttons of the reset dialog opened by FilterCompleteFragment. The first only
 * reports, with return op 3. The second shows the resetting prompt before applyFilterChange, so
 * the spinner is up during its three-second wait, then reports with return op 2.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.dialog.FilterCompleteListener;

class FilterResetDialogListener implements FilterCompleteListener {
    final FilterCompleteFragment page;

    FilterResetDialogListener(FilterCompleteFragment p) {
        page = p;
    }

    @Override
    public void onFirstButtonClick() {
        LbapReporter.reportChangeFilter(FilterChangeActivity.statusCode18, FilterChangeActivity.modeCode16, 3, FilterChangeActivity.openTimestamp, page.deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    @Override
    public void onSecondButtonClick() {
        page.showResettingPrompt();
        page.applyFilterChange();
        LbapReporter.reportChangeFilter(FilterChangeActivity.statusCode18, FilterChangeActivity.modeCode16, 2, FilterChangeActivity.openTimestamp, page.deviceId,0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }
}
