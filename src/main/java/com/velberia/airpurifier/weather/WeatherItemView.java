/*
 * Builds one weather card for a city key and drives it through the loading, reload and main
 * states. setViewState swaps which layout is visible and arms a 10-second timeout while loading;
 * WeatherMessageHandler delivers that timeout to showReload, which moves a card that is still
 * loading to reload. updateWeather fills the card from a WeatherInfo. onClick either retries
 * through WeatherManager or opens ActivityForecast with the stored data. The grade, icon and
 * background helpers map an AQI value to entries of resource arrays.
 */
package com.velberia.airpurifier.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.activity.ActivityForecast;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.stats.WeatherAlert;
import com.velberia.airpurifier.stats.WeatherForecast;
import com.velberia.airpurifier.stats.WeatherInfo;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherItemView implements View.OnClickListener {

	private WeatherViewState viewState;
	private View rootView;
	private View loadingLayout;
	private View reloadLayout;
	private View mainLayout;
	private View locationLayout;
	private WeatherInfo weatherInfo;
	/**
	 * Created by the field initializer before the constructor body runs, so setViewState can use
	 * it from the constructor.
	 */
	private Handler handler = new WeatherMessageHandler(this);
	Context context ;
	/**
	 * Stays -2 until setPosition is called; both click paths forward it as the "position" extra.
	 */
	int position = -2;
	private String cityKey;
	public WeatherItemView(Context context,String city) {
		this.context =context;
		this.cityKey = city;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.layout_weather_item, null);
		// initViews must run before setViewState, because the state switch touches the layouts
		// that initViews looks up.
		initViews();
		setViewState(WeatherViewState.loading);
	}
	public void setPosition(int index){
		this.position = index;
	}
	public void release(){
		// Drops any pending timeout so it cannot fire after the card is discarded.
		handler.removeCallbacksAndMessages(null);
	}
	private void setViewState(WeatherViewState state){
		// Re-entering the current state does nothing, so a second request for loading does not
		// restart the timer.
		if(this.viewState!=state){
			// 1234: loading timeout message
			if(handler.hasMessages(1234))
				handler.removeMessages(1234);
			
			// Every state change first cancels the pending timeout; only entering loading arms a
			// fresh one, due after 10,000 ms.
			if(state == WeatherViewState.loading){
				loadingLayout.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(1234, 10000L);
			}else if(state == WeatherViewState.reload){
				loadingLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
			}else if(state == WeatherViewState.main){
				loadingLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}else{
				// Shows the loading layout, as for loading, but arms no timeout.
				loadingLayout.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
			}
			this.viewState = state;
		}
	}
	private void initViews(){
		loadingLayout = ViewUtils.findView(rootView,R.id.lyt_loading);
        reloadLayout =ViewUtils.findView(rootView,R.id.lyt_reload);
        mainLayout = ViewUtils.findView(rootView,R.id.lyt_main_dev);
        locationLayout = ViewUtils.findView(rootView,R.id.lyt_location);
		rootView.setOnClickListener(this);
		locationLayout.setOnClickListener(new AddCityClickListener2(this));
		((TextView)ViewUtils.findView(rootView,R.id.tv_city_location)).setText(AirPurifierApp.checkForegroundSize().getCityName(cityKey));
	}
	public void updateWeather(WeatherInfo weather){
		if(weather == null){
			// A null result puts the card back into loading, which restarts the timeout, and picks
			// background index 0.
			setViewState(WeatherViewState.loading);
			rootView.setBackgroundResource(getWeatherBgRes(-1));
		}else{
			setViewState(WeatherViewState.main);
			TextView tv_aqi_value =(TextView) ViewUtils.findView(rootView,R.id.tv_aqi_value);
			TextView tv_aqi_res =(TextView) ViewUtils.findView(rootView,R.id.tv_aqi_res);
			TextView tv_weather_desc_today =(TextView) ViewUtils.findView(rootView,R.id.tv_weather_desc_today);
			TextView tv_weather_desc_tomorrow =(TextView) ViewUtils.findView(rootView,R.id.tv_weather_desc_tomorrow);
			TextView tv_weather_desc_after_tomorrow =(TextView) ViewUtils.findView(rootView,R.id.tv_weather_desc_after_tomorrow);
			ImageView iv_weather_ico_today =(ImageView) ViewUtils.findView(rootView,R.id.iv_weather_ico_today);
			ImageView iv_weather_ico_tomorrow =(ImageView) ViewUtils.findView(rootView,R.id.iv_weather_ico_tomorrow);
			ImageView iv_weather_ico_after_tomorrow =(ImageView) ViewUtils.findView(rootView,R.id.iv_weather_ico_after_tomorrow);
			// The AQI block or its "none" placeholder shows depending only on whether aqi is
			// non-null.
			if(weather.aqi != null){
				ViewUtils.findView(rootView,R.id.lyt_api_none).setVisibility(View.GONE);
				ViewUtils.findView(rootView,R.id.lyt_api_showed).setVisibility(View.VISIBLE);
				// The aqi string is read as an integer that drives the number, grade label, badge
				// and background; 120 gives grade index 2, icon index 2 and background index 2.
				int pm_2_5 = Integer.parseInt(weather.aqi);
				tv_aqi_value.setText(String.valueOf(pm_2_5));
				tv_aqi_res.setText(getPm25Grade(pm_2_5));
				tv_aqi_res.setBackgroundResource(getAqiIconRes(pm_2_5));
				rootView.setBackgroundResource(getWeatherBgRes(pm_2_5));
			}else{
				ViewUtils.findView(rootView,R.id.lyt_api_none).setVisibility(View.VISIBLE);
				ViewUtils.findView(rootView,R.id.lyt_api_showed).setVisibility(View.GONE);
				// Passing -1 selects the no-AQI background at index 0.
				rootView.setBackgroundResource(getWeatherBgRes(-1));
			}
			WeatherForecast[] wf = weather.forecasts;
			// Index into forecasts that counts as today; it stays 0 when the list is empty, the
			// first date is null or the date fails to parse.
			int index_today = 0;
			if(wf.length>0){
				WeatherForecast first_day = wf[0];
				if(first_day.date!=null){
					SimpleDateFormat format=new SimpleDateFormat( "yyyy-MM-dd");
			        Date data;
					try {
						data = format.parse(first_day.date);
						Calendar firstCalendar = Calendar.getInstance();
						firstCalendar.setTimeInMillis(data.getTime());
						Calendar currentCalendar = Calendar.getInstance();
						currentCalendar.setTimeInMillis(System.currentTimeMillis());
						// Day-of-year difference between now and the first forecast day: first day
						// 10 and today 12 gives 2, so forecasts[2] shows as today.
						index_today = currentCalendar.get(Calendar.DAY_OF_YEAR)-firstCalendar.get(Calendar.DAY_OF_YEAR);
						// A large negative offset is treated as a year wrap and gains the length
						// of the first day's year; an offset over 10 falls back to 0.
						if(index_today < -300){
							// For example, if the first day is day 364 of a 365-day year and today
							// is day 1, then 1 - 364 = -363, and adding 365 gives 2.
							index_today += firstCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
						}else if(index_today>10){
							index_today = 0;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// Only the entries at index_today and the two after it are shown; a slot with no
			// matching entry keeps what it showed before.
			for(int i=0;i<wf.length;i++){
				WeatherForecast w = wf[i];
				if(i == index_today){
					iv_weather_ico_today.setBackgroundResource(w.icon);
					// The text is the weather description above "high°/low°"; a high of 25 and a
					// low of 18 give "25°/18°".
					String temperture_today = String.format("%d°/%d°", w.temperatureHigh, w.temperatureLow);
					tv_weather_desc_today.setText(w.weather+"\n"+temperture_today);
				}else if(i == index_today+1){
					iv_weather_ico_tomorrow.setBackgroundResource(w.icon);
					String temperture_tomorrow = String.format("%d°/%d°", w.temperatureHigh, w.temperatureLow);
					tv_weather_desc_tomorrow.setText(w.weather+"\n"+temperture_tomorrow);
				}else if(i == index_today+2){
					iv_weather_ico_after_tomorrow.setBackgroundResource(w.icon);
					String temperture_tomorrow = String.format("%d°/%d°", w.temperatureHigh, w.temperatureLow);
					tv_weather_desc_after_tomorrow.setText(w.weather+"\n"+temperture_tomorrow);
				}
			}
		}
		// Kept for onClick, which hands its raw JSON, city code and alerts to ActivityForecast.
		this.weatherInfo = weather;
	}
	public View getView(){
		return rootView;
	}
	public void showReload(){
		// Only a card still in loading moves to reload, so a timeout that arrives late leaves a
		// card that already shows data unchanged.
		if(viewState == WeatherViewState.loading)
			setViewState(WeatherViewState.reload);
	}
	/*
	 * Grade label by AQI value: 0-50, 51-100, 101-150, 151-200, 201-300, above 300
	 */
	private String getPm25Grade(int pm25){
		// Stays unchanged for a negative value or if the lookup throws, because no band matches or
		// no assignment runs.
		String result = "";
		try{
			// Six labels, indexed 0 to 5 by the bands in the comment above.
			String[] array_pm25_grade = context.getResources().getStringArray(R.array.array_pm25_grade);
			if(pm25>=0 && pm25<=50){
				result = array_pm25_grade[0];
			}else if(pm25>50 && pm25<=100){
				result = array_pm25_grade[1];
			}else if(pm25>100 && pm25<=150){
				result = array_pm25_grade[2];
			}else if(pm25>150 && pm25<=200){
				result = array_pm25_grade[3];
			}else if(pm25>200 && pm25<=300){
				result = array_pm25_grade[4];
			}else if(pm25>300){
				result = array_pm25_grade[5];
			}
		}catch(Exception e){
			Logger.error(this.getClass(), e.getMessage());
		}
		return result;
	}
	
	private int getAqiIconRes(int pm25){
		// Stays 0 if the lookup throws.
		int result = 0;
		try{
			// Uses the same bands as getPm25Grade, except that a negative value also takes index
			// 0; the TypedArray is recycled after the lookup.
			TypedArray aqi_res = context.getResources().obtainTypedArray(R.array.array_api_res);
			if(pm25>=0 && pm25<=50){
				result = aqi_res.getResourceId(0, 0);
			}else if(pm25>50 && pm25<=100){
				result = aqi_res.getResourceId(1, 0);
			}else if(pm25>100 && pm25<=150){
				result = aqi_res.getResourceId(2, 0);
			}else if(pm25>150 && pm25<=200){
				result = aqi_res.getResourceId(3, 0);
			}else if(pm25>200 && pm25<=300){
				result = aqi_res.getResourceId(4, 0);
			}else if(pm25>300){
				result = aqi_res.getResourceId(5, 0);
			}else{
				result = aqi_res.getResourceId(0, 0);
			}
			aqi_res.recycle();
		}catch(Exception e){
			Logger.error(this.getClass(), e.getMessage());
		}
		return result;
	}
	
	private int getWeatherBgRes(int pm25){
		int result = 0;
		try{
			TypedArray weather_bg_arr= context.getResources().obtainTypedArray(R.array.array_weather_bg_res);
			// There are only four backgrounds: 0-100 share index 1, 101-200 use index 2 and
			// anything above 200 uses index 3, so 150 gives 2.
			if(pm25>=0 && pm25<=100){
				result = weather_bg_arr.getResourceId(1, 0);
			}else if(pm25>100 && pm25<=200){
				result = weather_bg_arr.getResourceId(2, 0);
			}else if(pm25>200){
				result = weather_bg_arr.getResourceId(3, 0);
			}else{
				// no AQI value
				result = weather_bg_arr.getResourceId(0, 0);
			}
			weather_bg_arr.recycle();
		}catch(Exception e){
			Logger.error(this.getClass(), e.getMessage());
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Clicks do nothing while loading; the card leaves that state only through new data or the
		// timeout.
		if(viewState == WeatherViewState.loading)
			return;
		if(viewState == WeatherViewState.reload){
			// A retry re-enters loading, which arms a new timeout, before asking WeatherManager
			// for this city again.
			setViewState(WeatherViewState.loading);
			WeatherManager.getInstance().requestWeather(cityKey);
		}else if(viewState == WeatherViewState.main){
			if(weatherInfo == null)
				return;
			Intent i = new Intent(context,ActivityForecast.class);
			i.putExtra("weatherInfoJsonStr", this.weatherInfo.rawJson);
			i.putExtra("cityCode", this.weatherInfo.cityCode);
			i.putExtra("position", position);
			// Only the first alert is forwarded, as its short description, level description and a
			// fixed suffix joined into one string.
			WeatherAlert[] was = weatherInfo.alerts;
			if(was!=null){
				WeatherAlert wa = was[0];
				String waStr = wa.simpleDescribe + wa.levelDescribe +"警报";
				i.putExtra("weatherAlertStr", waStr);
			}
			context.startActivity(i);
			LbapReporter.reportUiClick(1);
		}
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Two cards are equal when their city keys match, with two null keys counting as a match,
		// and hashCode follows the same key.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WeatherItemView itemView = (WeatherItemView) o;

		if (cityKey != null ? !cityKey.equals(itemView.cityKey) : itemView.cityKey != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return cityKey != null ? cityKey.hashCode() : 0;
	}
}
