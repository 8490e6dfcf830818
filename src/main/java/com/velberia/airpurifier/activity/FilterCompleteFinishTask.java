/*
 * Last step of the reset sequence: one second after the success text appears, it finishes the host
 * activity, and does nothing once the fragment is detached.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

class FilterCompleteFinishTask implements Runnable {
    final FilterCompleteDelayTask task;

    FilterCompleteFinishTask(FilterCompleteDelayTask task0) {
        task = task0;
    }

    @Override
    public void run() {
        Activity activity = task.fragment.getActivity();
        if(activity!=null) {
            activity.finish();
        }
    }
}
