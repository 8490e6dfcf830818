/*
 * Dialog action for replace in a non-washable filter's reset dialog; perform opens the filter
 * change screen with entrance 1.
 */
package com.velberia.airpurifier.adapter;

import com.velberia.airpurifier.view.CustomDialogAction;

class ViewReplaceAction implements CustomDialogAction {
    final FilterCard filterCard;

    ViewReplaceAction(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    @Override
    public void perform() {
        filterCard.openFilterChange(1);
    }
}
