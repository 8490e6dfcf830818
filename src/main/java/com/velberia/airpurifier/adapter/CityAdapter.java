/*
 * Shows region entries as rows, each with its name and a forward arrow that is visible only when
 * the entry is not a leaf. Rows are recycled through a CityViewHolder stored in the row's tag. The
 * list is fixed at construction, since no method here replaces it.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;

import java.util.List;

public class CityAdapter extends BaseAdapter
{
    private Context context;
    
    private List items;
    
    private LayoutInflater inflater;
    
    public CityAdapter(Context context, List items)
    {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are positions, so they do not stay attached to an entry if the list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CityViewHolder holder = null;
        CityItem item = (CityItem)getItem(position);
        // A new row is inflated and its views are looked up only once; later binds reuse the
        // holder from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_city_item, parent, false);

            TextView tvCity = (TextView)convertView.findViewById(R.id.tvCity);
            ImageView imgForward = (ImageView)convertView.findViewById(R.id.imgForward);

            holder = new CityViewHolder(tvCity, imgForward);
            convertView.setTag(holder);

        }
        else
        {
            holder = (CityViewHolder)convertView.getTag();
        }
        // Both branches set the arrow's visibility, because a recycled row still has the state of
        // the entry it showed before.
        if (item.isLeaf)
        {
            holder.forwardImage.setVisibility(View.GONE);
        }
        else
        {
            holder.forwardImage.setVisibility(View.VISIBLE);
        }
        holder.cityName.setText(item.name);
        return convertView;
    }
    
}
