/*
 * Builds a list-style choice row by inflating a layout into this RelativeLayout and holding
 * references to its content image, box image and text label, which callers reach through getters
 * to fill in. Selection is kept in a field of its own, and each setSelected call swaps the box
 * image between a selected and an unselected drawable.
 */
package com.velberia.airpurifier.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.R;

public class DeviceChooseItem extends RelativeLayout {

    /**
     * Shown in the box while the item is unselected.
     */
    private int unselectedImageRes = R.drawable.filter_type_unsel;

    private int selectedImageRes = R.drawable.filter_type_sel;

    private ImageView contentImageView;

    private ImageView boxImageView;

    private TextView textView;
    /**
     * The state that isSelected reports, written only by setSelected.
     */
    private boolean selected;

    public DeviceChooseItem(Context context) {
        super(context);
        initView(context);
    }

    public DeviceChooseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceChooseItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each constructor calls this, so the getters return views looked up from the inflated layout.
     */
    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this item.
        LayoutInflater.from(context).inflate(R.layout.device_choose_item, this);
        contentImageView = (ImageView) findViewById(R.id.device_choose_item_content_view);
        boxImageView = (ImageView) findViewById(R.id.device_choose_item_box);
        textView = (TextView) findViewById(R.id.device_choose_item_text);
    }

    public ImageView getContentImageView() {
        return contentImageView;
    }

    public ImageView getBoxImageView() {
        return boxImageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Only the box image changes. For example, setSelected(true) stores true and shows
     * filter_type_sel.
     */
    @Override
    public void setSelected(boolean selected) {
        int resId = 0;

        this.selected = selected;
        if (selected) {
            resId = selectedImageRes;
        } else {
            resId = unselectedImageRes;
        }

        boxImageView.setImageResource(resId);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
