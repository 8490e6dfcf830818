/*
 * Dialog action for clean, offered to washable filters with 15 or fewer washes; perform opens the
 * filter change screen with entrance 1.
 */
package com.velberia.airpurifier.adapter;

import com.velberia.airpurifier.view.CustomDialogAction;

class WashCleanAction implements CustomDialogAction {
    final FilterCard filterCard;

    WashCleanAction(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    @Override
    public void perform() {
        filterCard.openFilterChange(1);
    }
}
