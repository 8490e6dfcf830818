/*
 * Second Wi-Fi step, which also drives provisioning through a DeviceConnector and turns its
 * callbacks into broadcast signals. startConfig reads ssid and passwd from the fragment arguments
 * and starts the connector. The ConnectListener callbacks then send 10010 when a device is found,
 * 10011 on failure or timeout, and 10030 on status changes, the codes WaitingFragment reacts to.
 * Each callback sends nothing once the fragment has no activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.data.DeviceRecord;
import com.velberia.airpurifier.stats.ConnectListener;
import com.velberia.airpurifier.stats.DeviceConnector;
import com.velberia.airpurifier.stats.ItemFactory;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.SignalBroadcaster;

public class WifiStepTwoFragment extends BaseFragment implements View.OnClickListener,
    ConnectListener {
    private TextView titleView;
    private int titleRes;
    private Button nextButton;
    private ReadyStateListener stepListener;
    private DeviceConnector connector;
    private int timeoutSeconds;
    private long startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_step_2_2, container,
                false);

        nextButton = (Button) view.findViewById(R.id.btnAddStep2);
        nextButton.setOnClickListener(this);

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        bindViews(view);

        return view;
    }

    public void setTitleRes(int res) {
        this.titleRes = res;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleRes);

        // Falls back to 60 seconds when no positive timeout was set before the view was built.
        if(timeoutSeconds <= 0) {
            timeoutSeconds = 60;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (stepListener != null) {
            stepListener.onReady();
        }
    }

    public void setStepListener(ReadyStateListener listener) {
        this.stepListener = listener;
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddStep2) {
            if (null != stepListener) {
                stepListener.onRestoreState(null);
            }
        } else if ((v.getId() == R.id.FrameLayoutReturn)) {
            stepListener.onSaveState(null);
        }
    }

    public void startConfig() {
        // Start of this run, used for scanTime in onDeviceFound.
        startTime = System.currentTimeMillis();
        Bundle bundle = getArguments();
        String ssid = bundle.getString("ssid");
        String pwd = bundle.getString("passwd");

        // The connector is created once; later runs only change ssid and password, so a timeout
        // changed after the first run never reaches it. With the default, setTimeout gets 60 *
        // 1000 = 60000.
        if (null == connector) {
            connector = ItemFactory.createConnector(ssid,
                    pwd);
            connector.setTimeout(timeoutSeconds * 1000);
            connector.setListener(this);
        } else {
            connector.setSsid(ssid).setPassword(pwd);
        }

        connector.start();
    }


    /**
     * Does nothing before the first startConfig, since no connector exists yet.
     */
    public void stopConfig() {
        if (null != connector) {

            connector.stop();
        }
    }

    /**
     * Leaves this step: a provisioning run still going is stopped.
     */
    public void nextStep() {
        stopConfig();
    }

    @Override
    public void onDeviceFound(DeviceRecord deviceRecord) {
        if (null == getActivity())
            return;

        Bundle extras = new Bundle();
        // With a null record the signal still goes out, with empty extras.
        if (deviceRecord != null) {
            // name joins the record's password and ssid fields; mac reuses ssid and version reuses
            // password.
            extras.putString("name",deviceRecord.password+deviceRecord.ssid);
            extras.putString("address", deviceRecord.deviceId);
            extras.putString("mac", deviceRecord.ssid);
            extras.putByteArray("handShakeKey", deviceRecord.token);
            extras.putString("version",deviceRecord.password);
            // Milliseconds from startConfig to the find.
            extras.putLong("scanTime",
                    System.currentTimeMillis() - startTime);
        }

        SignalBroadcaster.send(getActivity(), SignalFactory.create(
                10010, getClass().getName(), extras));
    }

    @Override
    public void onConnectFailed(int reason) {
        if (null == getActivity())
            return;

        Bundle extras = new Bundle();
        // The connector's reason is passed through unchanged.
        extras.putInt("reason", reason);
        SignalBroadcaster.send(getActivity(), SignalFactory.create(
                10011, getClass().getName(), extras));
    }

    @Override
    public void onConnectTimeout() {
        // Besides a null activity, a finishing one is skipped before it is cast to BaseActivity to
        // close its progress dialog.
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }

        ((BaseActivity) getActivity()).dismissProgressDialog();

        // Timeout also stops the connector before reporting, unlike onConnectFailed.
        stopConfig();

        Bundle extras = new Bundle();
        // Reason 1, the same value CountdownTick uses for its own timeout failure.
        extras.putInt("reason", 1);
        SignalBroadcaster.send(getActivity(), SignalFactory.create(
                10011, getClass().getName(), extras));
    }

    @Override
    public void onStatusChanged(int status) {
        if(null == getActivity() || getActivity().isFinishing()) {
            return;
        }

        Bundle extras = new Bundle();
        // WaitingFragment starts its step hints when this status is 1.
        extras.putInt("progress", status);
        SignalBroadcaster.send(getActivity(), SignalFactory.create(
                10030, getClass().getName(), extras));
    }

}
