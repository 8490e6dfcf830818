package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.Refreshable;
import com.velberia.airpurifier.score.QueryCallback;
import com.velberia.airpurifier.stats.CouponManager;

import java.util.List;

/**
 * The bonus screen's first tab: the score history, newest first, from the local score database.
 * It loads when its view is made and again on each refresh (after an exchange).
 */
public class BonusDetailFragment extends BaseFragment implements Refreshable, QueryCallback {

    /** Rows shown: the newest ones, from the first. */
    private static final int PAGE_SIZE = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BonusDetailAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonus_detail, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_bonus_detail);
        emptyView = view.findViewById(R.id.tv_bonus_detail_empty);
        adapter = new BonusDetailAdapter(this, getActivity());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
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
            CouponManager.getInstance().sendDeviceRequestWithCode(0, PAGE_SIZE, this);
        }
    }

    /**
     * Arrives on the score worker thread; the list is filled on the main thread.
     */
    @Override
    public void onQueried(int errCode, final List scores) {
        if (errCode != 0 || scores == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(scores);
                }
            }
        });
    }
}
