/*
 * Shows the signal-test screen and runs BackendSignalGenerateService only while the activity is in
 * the foreground, starting it in onResume and stopping it in onPause. Its showToast override
 * displays the text of each event it receives.
 */
package com.xxx.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.activity.AirpurifierBaseActivity;
import com.xxx.framework.event.EventMessage;
import com.xxx.framework.ui.toast.ToastUtil;

public class TestActivity extends AirpurifierBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_signal_test);
        Button button = (Button) findViewById(R.id.btnTestSignal);
        // The click listener receives this activity so it can act on it when the button is
        // pressed.
        button.setOnClickListener(new TestSignalClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startService(new Intent(this, BackendSignalGenerateService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService(new Intent(this, BackendSignalGenerateService.class));
    }

    @Override
    public final void showToast(EventMessage event) {
        ToastUtil.makeText(this, event.content, 0).show();
    }

}
