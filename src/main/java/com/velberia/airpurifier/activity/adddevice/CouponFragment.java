package com.velberia.airpurifier.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.ActivityBonusUseCoupons;
import com.velberia.airpurifier.activity.Refreshable;
import com.velberia.airpurifier.model.CouponItem;
import com.velberia.airpurifier.score.ScoreStatus;
import com.velberia.airpurifier.stats.CouponManager;
import com.velberia.airpurifier.stats.ListResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The bonus screen's second tab: the user's coupons from the cloud (CouponManager.getCoupons).
 * Tapping an unused coupon opens the use-coupon screen with its code.
 */
public class CouponFragment extends BaseFragment implements Refreshable, ListResultCallback,
        AdapterView.OnItemClickListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List coupons = new ArrayList();
    private CouponAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_coupon);
        adapter = new CouponAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.tv_coupon_empty));
        listView.setOnItemClickListener(this);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            CouponManager.getInstance().getCoupons(this);
        }
    }

    /**
     * Arrives on a request thread: 0 with the coupons from the cloud, -1 with the last ones kept.
     */
    @Override
    public void onResult(int result, final List data) {
        final List copy = data == null ? new ArrayList() : new ArrayList(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                coupons.clear();
                coupons.addAll(copy);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CouponItem item = (CouponItem) coupons.get(position);
        if (item.getStatus() == ScoreStatus.NORMAL && getActivity() != null) {
            Intent intent = new Intent(getActivity(), ActivityBonusUseCoupons.class);
            intent.putExtra("intent_extra_code", item.getCode());
            startActivity(intent);
        }
    }

    private class CouponAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        CouponAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupon, parent, false);
            }
            CouponItem item = (CouponItem) coupons.get(position);
            ((TextView) convertView.findViewById(R.id.tv_coupon_code))
                    .setText(String.format(getString(R.string.coupons_code), item.getCode()));
            int status;
            if (item.getStatus() == ScoreStatus.NORMAL) {
                status = R.string.coupon_status_normal;
            } else if (item.getStatus() == ScoreStatus.USED) {
                status = R.string.coupon_status_used;
            } else {
                status = R.string.coupon_status_departed;
            }
            ((TextView) convertView.findViewById(R.id.tv_coupon_status)).setText(status);
            return convertView;
        }
    }
}
