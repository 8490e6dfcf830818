/*
 * Renders schedule entries as list rows. Each row shows a two-digit hour, a label chosen from the
 * status code, a summary of the repeat weekdays and a delete button. Rows are recycled through an
 * AutoSwitchViewHolder kept in the row's tag. Each bind attaches a new DeleteClickListener for
 * that row's entry, so a recycled row acts on the entry it now shows. setItems swaps the backing
 * list and redraws the list.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;

import java.util.List;

public class AutoSwitchAdapter extends BaseAdapter
{
    
    /**
     * Package-visible so that DeleteClickListener can use this context for its signal and its
     * delete task.
     */
    Context context;
    
    private List items;
    
    private LayoutInflater inflater;
    
    private Typeface typeface;
    
    /**
     * Indexed by the numbers in an entry's weekday string, so each number must lie between 0 and
     * 6.
     */
    private static String[] weekdayNames = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
    
    public AutoSwitchAdapter(Context context, List items)
    {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = AppHolder.getInstance().getApp().getLightTypeface();
    }
    
    public void setItems(List items)
    {
        this.items = items;
        // Without this call, the attached list keeps drawing rows from the old list.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AutoSwitchViewHolder holder = null;
        ScheduleItem item = (ScheduleItem)getItem(position);
        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from its tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_device_auto_switch_item, parent, false);
            
            TextView tvHourIndicator = (TextView)convertView.findViewById(R.id.tvHourIndicator);
            TextView tvHour = (TextView)convertView.findViewById(R.id.tvHour);
            TextView tvTips = (TextView)convertView.findViewById(R.id.tvTips);
            TextView tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
            ImageView imgDelete = (ImageView)convertView.findViewById(R.id.imgDelete);
            
            holder = new AutoSwitchViewHolder(tvHourIndicator, tvHour, tvTips, tvStatus, imgDelete);
            convertView.setTag(holder);
            
        }
        else
        {
            holder = (AutoSwitchViewHolder)convertView.getTag();
        }
        
        // bind view

        holder.hourView.setTypeface(typeface);
        // The hour is parsed only when it is non-empty and made only of digits, and otherwise
        // shows as 0. For example, "7" shows "07:00", while "" or "7a" shows "00:00".
        holder.hourView.setText(String.format("%02d:00", !TextUtils.isEmpty(item.hour) && TextUtils.isDigitsOnly(item.hour) ? Integer.parseInt(item.hour) : 0));
        
        // Status "1" and "2" get the power-on and power-off labels; any other status shows "--".
        if (item.status.equals("1"))
        {
            holder.statusView.setText("开机");
        }
        else if (item.status.equals("2"))
        {
            holder.statusView.setText("关机");
        }
        else
        {
            holder.statusView.setText("--");
        }
        
        //        [1,2,3,4,5]表示仅工作日重复
        //        [0,6]表示仅周末重复
        //        [0,1,2,3,4,5,6]表示每天重复
        
        boolean hasTip = false;
        String weekTip = null;
        
        // An empty weekday gives no entries, as split gives none only for a string of commas.
        String[] weekdays = item.weekday.isEmpty() ? new String[0] : item.weekday.split(",");
        // Only the exact sequences "0,6" and "1,2,3,4,5" get the weekend and workday labels. Any
        // seven entries count as every day, whatever their values. "6,0" is not a weekend match,
        // so it falls through to the per-day list.
        if (weekdays.length == 2 && weekdays[0].equals("0") && weekdays[1].equals("6"))
        {
            weekTip = "周末重复";
        }
        else if (weekdays.length == 5 && weekdays[0].equals("1") && weekdays[1].equals("2") && weekdays[2].equals("3") && weekdays[3].equals("4") && weekdays[4].equals("5"))
        {
            weekTip = "工作日重复";
        }
        else if (weekdays.length == 7)
        {
            weekTip = "每天重复";
        }
        else
        {
            // Each number becomes its day name followed by a comma. For "1,3", the trailing comma
            // is cut at the substring step. With no entries, hasTip stays false and the tip is
            // only the suffix with its leading space.
            StringBuffer tip = new StringBuffer();
            for (String str : weekdays)
            {
                hasTip = true;
                int index = Integer.parseInt(str);
                tip.append(weekdayNames[index]).append(",");
            }
            weekTip = hasTip ? tip.substring(0, tip.length() - 1) : tip.toString();
            weekTip += " 重复";
        }
        
        holder.tipsView.setText(weekTip);
        
        // A new listener on every bind replaces the one left over from the entry this row showed
        // before.
        holder.deleteView.setOnClickListener(new DeleteClickListener(this, item));
        
        return convertView;
    }
    
}
