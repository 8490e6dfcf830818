/*
 * Dialog action for replace, offered to washable filters washed more than 15 times; perform opens
 * the filter change screen with entrance 1.
 */
package com.velberia.airpurifier.adapter;

import com.velberia.airpurifier.view.CustomDialogAction;

class WashReplaceAction implements CustomDialogAction {
    WashReplaceAction(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    final FilterCard filterCard;

    @Override
    public void perform() {
        filterCard.openFilterChange(1);
    }
}
