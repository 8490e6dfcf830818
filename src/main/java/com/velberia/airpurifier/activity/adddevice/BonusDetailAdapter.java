/*
 * Feeds a list view with score records: setItems copies a list into the adapter's own list, and
 * getView turns each ScoreItem into one row. Each row shows a label chosen by the item's category,
 * its creation time and a signed, coloured amount. Rows are recycled through a
 * BonusDetailViewHolder stored as the view's tag, so the three TextView lookups run only when a
 * row is first inflated. The owning BonusDetailFragment supplies the resources for the colours.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.score.ScoreCategory;
import com.velberia.airpurifier.score.ScoreItem;
import com.velberia.airpurifier.stats.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BonusDetailAdapter extends BaseAdapter {

    /**
     * setItems copies into this list, so later changes to the caller's list do not reach the
     * adapter until setItems is called again.
     */
    private List items;
    private Context context;
    final BonusDetailFragment owner;

    public BonusDetailAdapter(BonusDetailFragment fragment, Context context) {
        items = new ArrayList();
        owner = fragment;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, and
     * ClassCastException if an element is not a ScoreItem.
     */
    public ScoreItem getItemAt(int position) {
        return (ScoreItem) items.get(position);
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item across setItems calls.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BonusDetailViewHolder holder;
        // A null convertView means no row is free for reuse, so one is inflated and its three text
        // views are cached in a holder on its tag. Otherwise the holder is read back from the tag
        // set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_bonus_detail, null);
            holder = new BonusDetailViewHolder(owner);
            holder.contentText = (TextView) ViewUtils.findView(convertView, R.id.content);
            holder.timeText = (TextView) ViewUtils.findView(convertView, R.id.time);
            holder.bonusText = (TextView) ViewUtils.findView(convertView, R.id.bonus);
            convertView.setTag(holder);
        } else {
            holder = (BonusDetailViewHolder) convertView.getTag();
        }
        ScoreItem item = (ScoreItem) getItem(position);
        if (item != null) {
            int amount = item.getAmount();
            String str = "";
            ScoreCategory category = item.getCategory();
            // The category picks the row label. USE_DEVICE puts the item's remark into the %1$s
            // slot, and any category not listed gets the generic label.
            switch (category) {
                case FIRST_BIND_DEVICE:
                    str = "首次添加净化器奖励积分";
                    break;
                case OPEN_APPLICATION:
                    str = "每日打开应用奖励积分";
                    break;
                case USE_DEVICE:
                    str = String.format("开净化器%1$s小时奖励积分", item.getRemark());
                    break;
                case EXCHANGE_COUPON:
                    str = "兑换1张现金优惠券";
                    break;
                default:
                    str = "奖励积分";
                    break;
            }
            String timeStr = formatTime(item.getCreateAt());
            holder.contentText.setText(str);
            holder.timeText.setText(timeStr);
            String amountStr = null;
            // Zero and positive amounts get a plus sign and the bonus colour, so 5 shows as +5.
            // Negative amounts already carry their minus sign, so -20 shows as -20, in blue.
            if (amount >= 0) {
                holder.bonusText.setTextColor(owner.getResources().getColor(R.color.bonus_value_color));
                amountStr = "+" + amount;
            } else {
                holder.bonusText.setTextColor(owner.getResources().getColor(R.color.text_blue_normal));
                amountStr = amount + "";
            }
            holder.bonusText.setTypeface(AppHolder.getInstance().getApp().getLightTypeface());
            holder.bonusText.setText(amountStr);
        }
        return convertView;
    }

    private String formatTime(long time) {
        // A new formatter is built on each call, using the default locale and time zone. The
        // argument is milliseconds since the epoch, so 0 formats as 1970-01-01 00:00:00 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        // Makes the list view redraw from the new contents.
        super.notifyDataSetChanged();
    }
}
