/*
 * Dialog action that reports an upgrade event with the update type given at construction and a
 * fixed second argument of 0.
 */
package com.velberia.airpurifier.stats;

import com.velberia.airpurifier.view.CustomDialogAction;

// 更新对话框 取消操作
class UpdateCancelClickListener implements CustomDialogAction
{
    final UpdateManager owner;
    final int updateType;

    UpdateCancelClickListener(UpdateManager owner, int updateType) {
        this.owner = owner;
        this.updateType = updateType;
    }

    @Override
    public void perform() {
        // Only the update type differs between listeners; the 0 is passed on every call.
        LbapReporter.reportUpgrade(this.updateType, 0);
    }
}
