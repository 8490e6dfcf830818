/*
 * Action for the cancel entry that CheckWifiFragment.showDialog puts in each dialog it builds.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.velberia.airpurifier.view.CustomDialogAction;

class CancelCallback implements CustomDialogAction {
    private final CheckWifiFragment fragment;

    CancelCallback(CheckWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void perform() {

    }
}
