/*
 * Runnable that smoothly scrolls containerScroll down to the speed-mode layout (section 1) or the
 * filter layout (section 2), unless the activity is finishing.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class ScrollToSectionTask implements Runnable {
    final ActivityDeviceDetailNew activity;
    final int section;

    ScrollToSectionTask(ActivityDeviceDetailNew detailActivity, int i) {
        activity = detailActivity;
        section = i;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            View target = null;
            if (section == 1) {
                target = activity.speedModeLayout;
            } else if (section == 2) {
                target = activity.filterLayout;
            }

            int y1 = 0;
            if (target != null) {
                y1 = (int)target.getY();
            }

            // A section other than 1 or 2, a null target or a target at y 0 all leave y1 at 0, so
            // no scroll happens.
            if (y1 > 0) {
                activity.containerScroll.smoothScrollTo(0, y1);
            }
        }
    }
}
