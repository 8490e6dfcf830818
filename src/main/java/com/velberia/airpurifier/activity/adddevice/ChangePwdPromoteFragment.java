/*
 * Shows a page with a title, a back frame and a setup button, and reports taps to a StateListener.
 * The setup button calls onRestoreState(null) and the back frame calls onSaveState(null); with no
 * listener set, taps do nothing. The title comes from titleRes, which initViews reads once, so
 * setTitleRes has to be called before the view is created.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;

public class ChangePwdPromoteFragment extends BaseFragment implements View.OnClickListener {

    private StateListener listener;

    private TextView titleView;

    private Button submitButton;

    /**
     * String resource id passed straight to setText; it must name a real string by the time
     * onCreateView runs.
     */
    private int titleRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_change_pwd_prmote,
                container, false);
        initViews(view);
        return view;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleRes);
        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        submitButton = (Button) rootView.findViewById(R.id.btn2Setup);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Checks the id first, so a tap on anything other than these two views is ignored.
        if (v.getId() == R.id.btn2Setup && listener != null) {
            listener.onRestoreState(null);
        }
        if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onSaveState(null);
        }
    }
}
