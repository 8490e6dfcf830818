/*
 * Wraps each card view from DeviceCardAdapter in a FrameLayout that gives it an 8 dp top margin.
 * It remembers the wrapper for each card view so that a card already inside a wrapper gets that
 * same wrapper back.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galbemex.device.Device;
import com.velberia.airpurifier.adapter.DeviceCardAdapter;

import java.util.HashMap;
import java.util.Map;

	/**
	 * wraps each item view in a FrameLayout to give it a top margin
	 */
	class MarginWrappedAdapter extends DeviceCardAdapter {
	    final DeviceCardLayout owner;
	    private Map viewWrappers = new HashMap();
	
	    MarginWrappedAdapter(DeviceCardLayout deviceCardLayout, Context context, Device device) {
	        super(context, device);
	        owner = deviceCardLayout;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The card is created without the list as parent, so it can then go inside the
	        // wrapper.
	        View view = super.getView(position, convertView, null);
	        View wrapper;
	
	        // A card with a parent is taken to be inside the wrapper recorded for it. The map
	        // keeps every card and wrapper it has seen.
	        if (view.getParent() == null) { // not added to any parent
	            wrapper = new FrameLayout(owner.context);
	            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	                    FrameLayout.LayoutParams.WRAP_CONTENT);
	            lp.topMargin = owner.dpToPx(8);
	            ((FrameLayout) wrapper).addView(view, lp);
	            viewWrappers.put(view, wrapper);
	        } else {
	            wrapper = (View) viewWrappers.get(view);
	        }
	
	        return wrapper;
	    }
	}
