/*
 * Dialog action for cancel in a non-washable filter's reset dialog; perform does nothing.
 */
package com.velberia.airpurifier.adapter;

import com.velberia.airpurifier.view.CustomDialogAction;

class ViewCancelAction implements CustomDialogAction {
    final FilterCard filterCard;

    ViewCancelAction(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    @Override
    public void perform() {

    }
}
