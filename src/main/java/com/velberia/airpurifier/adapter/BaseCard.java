/*
 * Base for the device cards: inflates the card layout with no parent, keeps the host adapter and
 * display order, and orders cards through compareTo by priority().
 */
package com.velberia.airpurifier.adapter;

import android.view.View;

abstract class BaseCard implements Comparable {
   protected View view;
   protected boolean checked;
   final DeviceCardAdapter host;
   protected int order;

   @Override
   public int compareTo(Object another) {
      return this.comparePriority((BaseCard) another);
   }

   public BaseCard(DeviceCardAdapter adapter, int res, int order) {
      this.view = View.inflate(adapter.context, res, null);
      this.host = adapter;
      this.order = order;
   }

   public abstract int getType();

   public int priority() {
      return 0;
   }

   /**
    * Subtracts the two priorities, so lower values sort first; e.g. 1 against 3 gives -2.
    */
   public int comparePriority(BaseCard another) {
      return this.priority() - another.priority();
   }
}
