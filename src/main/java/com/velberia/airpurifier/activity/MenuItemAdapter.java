package com.velberia.airpurifier.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbemex.R;

class MenuItemAdapter extends ArrayAdapter {
    /**
     * Adds a red dot beside the row whose position equals menuItem's id; other rows have the
     * compound drawables of their text view cleared.
     */
    @Override public View getView(int position, View convertView,
            ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        View textView = view.findViewById(R.id.txtMenuItem);
        if (textView instanceof TextView) {
            ((TextView) textView).setCompoundDrawables(null, null, null, null);
        }
        
        // Red alert point on the menu item that has not been checked yet
        if (! activity.fanChangePending) {
            // A null menuItem means no row gets a dot.
            if (menuItem != null && menuItem.getId() == position) {
                if (textView != null && textView instanceof TextView) {
                    Drawable drawable = activity.getBoundedDrawable(
                            R.drawable.filter_alert_point_red);
                    ((TextView) textView).setCompoundDrawables(null, null,
                            drawable, null);
                }
            }
        }
        
        return view;
    }
    
    final ActivityDeviceList activity;
    private final MenuItemType menuItem;
    
    MenuItemAdapter(ActivityDeviceList activity, Context context, int textViewResourceId, int textViewResourceId1,
            String[] strings, MenuItemType btMenuItem) {
        super(context, textViewResourceId, textViewResourceId1, strings);
        
        this.activity = activity;
        menuItem = btMenuItem;
    }
}
