/*
 * Fills a four-cell grid of today's readings on the device detail screen: PM, a percentage,
 * temperature and a TVOC level. Icons and titles come from resource arrays read once in the
 * constructor. getView reuses cells through GridItemHolder, then sets each cell's value, color and
 * unit from activity.device according to its position.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;

/**
 * 今日信息Adapter
 */
class TodayInfoAdapter extends BaseAdapter {
	final ActivityDeviceDetailNew activity;
	private Context context;
    private LayoutInflater inflater;
	/**
	 * This is fixed at 4, so iconIds and titles must each hold at least four entries, or getView
	 * indexes past their end.
	 */
	private int itemCount = 4;
	private int[] iconIds;
	private String[] titles;
	
    public TodayInfoAdapter(ActivityDeviceDetailNew activity, Context context) {
    	super();
    	this.activity = activity;
    	this.context = context;
		inflater = LayoutInflater.from(context);
		
    	TypedArray array = context.getResources().obtainTypedArray(R.array.array_today_info_icon);
        final int N = array.length();
        iconIds = new int[N];
        for (int i = 0; i < N; ++i) {
        	// An entry that is not a resource yields 0, which is getResourceId's default.
        	iconIds[i] = array.getResourceId(i, 0);
        }
        // Recycling releases the TypedArray after the ids are copied out, so the array must not be
        // read afterward.
        array.recycle();
        titles = context.getResources().getStringArray(R.array.array_today_info_title);
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data objects; getView reads each value directly from activity.device.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        // New cells are inflated without a parent and tagged with their holder; recycled cells get
        // the holder back from their tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.today_info_grid_item, null);
        	holder = new GridItemHolder(activity,
        			(ImageView)ViewUtils.findView(convertView, R.id.grid_item_ic),
        			(TextView)ViewUtils.findView(convertView, R.id.grid_item_title),
        			(TextView)ViewUtils.findView(convertView, R.id.grid_item_content),
        			(TextView)ViewUtils.findView(convertView, R.id.grid_item_unit));
        	convertView.setTag(holder);
        } else {
        	holder = (GridItemHolder) convertView.getTag();
        }
        
        holder.icon.setImageResource(iconIds[position]);
        holder.title.setText(titles[position]);
        
        switch (position) {
        	case 0:
        		// An empty reading shows "--" rather than a blank cell.
        		if (activity.device.getReadingText(6).isEmpty()) {
        			holder.content.setText("--");
        		} else {
        			holder.content.setText(activity.device.getReadingText(6));
        		}
				holder.content
						.setTextColor(activity.getResources().getColor(R.color.color_blue));
        		holder.unit.setVisibility(View.VISIBLE);
        		holder.unit.setText(context.getString(R.string.pm_unit));
        		break;
        	case 1:
        		holder.content.setText(activity.device.getReadingText(2));
				holder.content
						.setTextColor(activity.getResources().getColor(R.color.color_blue));
        		holder.unit.setVisibility(View.VISIBLE);
        		holder.unit.setText(context.getString(R.string.percent_nuit));
        		break;
        	case 2:
        		holder.content.setText(activity.device.getReadingText(1));
				holder.content
						.setTextColor(activity.getResources().getColor(R.color.color_blue));
        		holder.unit.setVisibility(View.VISIBLE);
        		holder.unit.setText(context.getString(R.string.temp_unit));
        		holder.unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        		break;
        	case 3:
				// TVOC levels 0 to 3 show as none, slight, considerable and strong, in red from
				// level 1 up. The value -1 shows "检测中" in blue, and any other value leaves the
				// text and color as they were.
				if (activity.device.getTvoc() == 0) {
					holder.content.setText("无");
					holder.content.setTextColor(activity.getResources().getColor(
							R.color.color_blue));
				} else if (activity.device.getTvoc() == 1) {
					holder.content.setText("少量");
					holder.content.setTextColor(activity.getResources().getColor(
							R.color.color_red));
				} else if (activity.device.getTvoc() == 2) {
					holder.content.setText("较多");
					holder.content.setTextColor(activity.getResources().getColor(
							R.color.color_red));
				} else if (activity.device.getTvoc() == 3) {
					holder.content.setText("强烈");
					holder.content.setTextColor(activity.getResources().getColor(
							R.color.color_red));
				} else if (activity.device.getTvoc() == -1) {
					holder.content.setText("检测中");
					holder.content.setTextColor(activity.getResources().getColor(
							R.color.color_blue));
				}
        		holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        		// TVOC is shown as a word, so the unit view is hidden.
        		holder.unit.setVisibility(View.GONE);
        		break;
    		// This case is not reached while getCount returns 4.
    		default:
    			holder.content.setText("--");
    			holder.unit.setVisibility(View.GONE);
    			break;
        }
        return convertView;
    }
}
