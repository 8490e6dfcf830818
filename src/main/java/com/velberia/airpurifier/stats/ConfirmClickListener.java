/*
 * Confirm action of the update dialog: reports the choice, opens the progress dialog, which starts
 * the download, and stamps the start time for the duration report.
 */
package com.velberia.airpurifier.stats;

import com.velberia.airpurifier.view.CustomDialogAction;

class ConfirmClickListener implements CustomDialogAction
{
    final UpdateManager owner;
    final int updateType;
    ConfirmClickListener(UpdateManager owner, int updateType){
        this.owner = owner;
        this.updateType = updateType;
    }
    @Override
    public void perform() {
        LbapReporter.reportUpgrade(this.updateType, 1);
        owner.showProgressDialog();
        //记录下载数据
        owner.startTime = System.currentTimeMillis();
    }
}
