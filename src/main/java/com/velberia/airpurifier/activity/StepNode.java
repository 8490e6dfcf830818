/*
 * Node of a doubly linked list of step pages for BaseStepFragmentActivity, holding one
 * StepFragment, its neighbours and its index.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.activity.adddevice.StepFragment;

class StepNode {
    final BaseStepFragmentActivity activity;
    StepFragment page;
    StepNode previous;
    StepNode next;
    int index;

    StepNode(BaseStepFragmentActivity a) {
        activity = a;
    }
}
