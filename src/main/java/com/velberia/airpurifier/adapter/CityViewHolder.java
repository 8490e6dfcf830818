/*
 * Keeps a region row's two child views so CityAdapter finds them once per inflated row.
 */
package com.velberia.airpurifier.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CityViewHolder
{
    public TextView cityName;
    
    public ImageView forwardImage;
    
    public CityViewHolder(TextView cityName, ImageView forwardImage)
    {
        super();
        this.cityName = cityName;
        this.forwardImage = forwardImage;
    }
    
}
