package com.galbemex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.R;

/**
 * This class displays the indoor environment data.
 *  1) PM2.5
 *  2) Indoor temperature
 *  3) Air quality
 *  4) Humidity
 *  5) Fan air speed
 */
public class IndoorWeatherView extends RelativeLayout {

    /**
     * These views are bound in onFinishInflate. The setters below dereference them, so calling a
     * setter before inflation finishes throws NullPointerException.
     */
    TextView pm25Text;//PM2.5 text
    TextView temperatureText;//Indoor temperature text
    TextView airQualityText;//Air quality's description
    ImageView windSpeedIcon;//The image view which displays the rotate fan
    TextView humidityText;//Humidity text

    private final Context context;
    private final Handler msgHandler;

    private int windSpeed;

    public IndoorWeatherView(Context context) {
        super(context);
        // The handler is bound to the main looper, so messages posted to it are processed on the
        // UI thread, the only thread allowed to touch these views.
        this.msgHandler = new IndoorWeatherHandler(this, Looper.getMainLooper());
        this.context = context;
    }

    public IndoorWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.msgHandler = new IndoorWeatherHandler(this, Looper.getMainLooper());
        this.context = context;
    }

    public IndoorWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.msgHandler = new IndoorWeatherHandler(this, Looper.getMainLooper());
        this.context = context;
    }

    /**
     * This method will be called after resource is inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pm25Text = (TextView) findViewById(R.id.textViewPM25Value);
        this.airQualityText = (TextView) findViewById(R.id.textViewAirQualityValue);
        this.temperatureText = (TextView) findViewById(R.id.textViewTemperatureValue);
        this.windSpeedIcon = (ImageView) findViewById(R.id.imageViewWindSpeed);
        this.humidityText = (TextView) findViewById(R.id.textViewHumidityValue);
        // The fan rotation starts once here and does not depend on windSpeed. setWindSpeed only
        // stores the value and does not change the animation.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.air_speed_rotate);
        this.windSpeedIcon.startAnimation(rotateAnimation);
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }
    /**
     * This method is used to set the indoor temperature data.
     * @param temperature indoor temperature text
     */
    public void setTemperature(String temperature) {
        this.temperatureText.setText(temperature);
    }

    /**
     * This method is used to set the indoor PM2.5 data.
     * Values of 1000 or more are shown as "---".
     * @param pm25 PM2.5 value
     */
    public void setPm25(String pm25) {
        // pm25 must be a decimal integer string. Anything else, including null or an empty string,
        // makes parseInt throw NumberFormatException. For example, "35" is shown as is and "1200"
        // becomes "---".
        if (Integer.parseInt(pm25) >= 1000) {
            this.pm25Text.setText("---");
        }
        else {
            this.pm25Text.setText(pm25);
        }
    }

    /**
     * This method is used to set the indoor RH data.
     * @param humidity the indoor humidity text
     */
    public void setHumidity(String humidity) {
        this.humidityText.setText(humidity);
    }

    /**
     * This method is used to store the fan wind speed.
     */
    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * This method is used to set the indoor air quality data.
     */
    public void setAirQuality(String airQuality) {
        this.airQualityText.setText(airQuality);
    }
}
