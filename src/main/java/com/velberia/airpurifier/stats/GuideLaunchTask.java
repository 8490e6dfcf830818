package com.velberia.airpurifier.stats;

import com.velberia.airpurifier.activity.MIUIGuideActivity;
import com.velberia.airpurifier.util.MiuiDetector;
import com.velberia.airpurifier.util.MiuiPermissionUtil;

class GuideLaunchTask implements Runnable {
    final SolveClickListener parent;
    final int guideType;

    GuideLaunchTask(SolveClickListener parent, int guideType) {
        this.parent = parent;
        this.guideType = guideType;
    }

    @Override
    public void run() {
        // pick the guide page from the permission result
        int type;
        // RESULT_APP_DETAILS always gives page 5. Otherwise legacy MIUI V6 gives 4 for
        // RESULT_PERMISSION_EDITOR and 3 for anything else, and other versions give 2.
        if (guideType == MiuiPermissionUtil.RESULT_APP_DETAILS) {
            type = 5;
        } else if (MiuiDetector.isMiuiV6Legacy()) {
            type = guideType == MiuiPermissionUtil.RESULT_PERMISSION_EDITOR ? 4 : 3;
        } else {
            type = 2;
        }

        MIUIGuideActivity.start(parent.context, type);
    }
}
