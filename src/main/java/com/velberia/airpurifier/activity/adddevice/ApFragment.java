package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbemex.R;

/**
 * Shown when provisioning failed: how to put the purifier back into setup mode, and a retry. Retry
 * maps to onRestoreState, Return (offered only when going back is allowed) to onSaveState.
 */
public class ApFragment extends BaseFragment implements View.OnClickListener {

    private StateListener listener;
    private int titleRes;
    private boolean canGoBack;
    private TextView titleView;
    private View returnView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_ap, container, false);
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        returnView = view.findViewById(R.id.FrameLayoutReturn);
        returnView.setOnClickListener(this);
        view.findViewById(R.id.btnApRetry).setOnClickListener(this);
        setTitleRes(titleRes);
        setCanGoBack(canGoBack);
        return view;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setTitleRes(int res) {
        this.titleRes = res;
        if (titleView != null && res != 0) {
            titleView.setText(res);
        }
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
        if (returnView != null) {
            returnView.setVisibility(canGoBack ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btnApRetry) {
            listener.onRestoreState(null);
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            listener.onSaveState(null);
        }
    }
}
