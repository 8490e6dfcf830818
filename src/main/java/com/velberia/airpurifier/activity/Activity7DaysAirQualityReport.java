/*
 * Shows a seven-day air quality chart for one device. onCreate reads the device id from the "did"
 * intent extra and binds the chart view. Each onResume posts a weather log request carrying the
 * account's uid, that device id and the session id. When a signal with code 10007 arrives, its
 * "list" extra is plotted under the PM2.5 label. The return frame closes the screen.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;

import com.galbemex.R;
import com.galbemex.widget.AirQualityReportChartView;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.api.user.WeatherLogTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;

public class Activity7DaysAirQualityReport extends AirpurifierBaseActivity implements View.OnClickListener {

	private String deviceId;
	
	private AirQualityReportChartView chartView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_air_quality_report);
    	
    	deviceId = getIntent().getStringExtra("did");
    	
    	findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
    	
    	chartView = (AirQualityReportChartView) findViewById(R.id.viewAirReport);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, so the report is requested again each time the screen comes back
    	// to the foreground.
    	loadReport();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    public void dispatchSignal(Signal signal) {
        super.dispatchSignal(signal);
    }
    
    private void loadReport() {
    	AirPurifierService.onEvent(new WeatherLogTask(this, CloudAccountModel.getInstance().getUid(), deviceId, CloudAccountModel.getInstance().getSessionId()));
    }
    
    @Override
	public void onClick(View v) {
		
		switch (v.getId()) {			
		case R.id.FrameLayoutReturn:
			finish();
			break;
		}
	}

	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);
		
		// Other codes only reach the base handler; the chart keeps whatever data it last received.
		if (10007 == signal.getCode()) {
			chartView.setData(signal.getExtras().getParcelableArrayList("list"), "PM2.5");
		}
	}
}
