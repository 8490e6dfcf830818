/*
 * Dialog action for cancel in a washable filter's reset dialog; perform does nothing.
 */
package com.velberia.airpurifier.adapter;

import com.velberia.airpurifier.view.CustomDialogAction;

class WashCancelAction implements CustomDialogAction {
    final FilterCard filterCard;

    WashCancelAction(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    @Override
    public void perform() {

    }
}
