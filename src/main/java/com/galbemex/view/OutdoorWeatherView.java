/*
 * Shows outdoor weather for today, tomorrow and a third day, refreshed through the Observer
 * pattern. After inflation, onFinishInflate looks up the text views and registers with the
 * WeatherDataManager singleton, which later calls update with a Bundle. update accepts only
 * function type 13 with a true result, reads the forecast text and cuts out up to three
 * brace-delimited JSON objects in order. The first fills PM2.5, feel temperature, range and
 * status, the second tomorrow's row, and the third the third-day row plus its weekday name.
 * Weather codes become text through setWeatherDescription and the weatherCodes table.
 */
package com.galbemex.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.manager.weather.WeatherDataManager;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorWeatherView extends RelativeLayout implements Observer {

    private final Handler msgHandler;
    /**
     * Each row pairs a code string with a description, but lookups index rows by the numeric code
     * itself rather than by searching column 0. Row n must therefore hold code n, and the last
     * valid code is length minus one (72).
     */
    private String[][] weatherCodes = {{"0","无此天气"},{"1","特大暴雨"},{"2","特大暴雨转大暴雨"},
            {"3","大暴雨"},{"4","大暴雨转暴雨"},{"5","暴雨"},{"6","暴雨转大雨"},{"7","大雨"},
            {"8","中雨转大雨"},{"9","中雨"},{"10","小雨转中雨"},{"11","小雨"},{"12","毛毛雨"},
            {"13","大阵雨"},{"14","中阵雨"},{"15","小阵雨"},{"16","特大雷雨"},{"17","大雷雨"},
            {"18","中雷雨"},{"19","小雷雨"},{"20","小小雷雨"},{"21","大雷阵雨"},{"22","中雷阵雨"},
            {"23","小雷阵雨"},{"24","万里无云"},{"25","有一点点云"},{"26","少云"},{"27","一些云"},
            {"28","中云"},{"29","多云"},{"30","很多云"},{"31","阴天"},{"32","特别阴暗"},
            {"33","大雾"},{"34","中雾"},{"35","小雾"},{"36","强沙尘暴"},{"37","沙尘暴"},{"38","中等沙尘"},
            {"39","少量沙尘"},{"40","特大暴雪"},{"41","特大暴雪转大暴雪"},{"42","大暴雪"},{"43","大暴雪转暴雪"},
            {"44","暴雪"},{"45","暴雪转大雪"},{"46","大雪"},{"47","大雪转中雪"},{"48","中雪"},{"49","小雪转中雪"},
            {"50","小雪"},{"51","零星小雪"},{"52","大雨夹雪"},{"53","中雨夹雪"},{"54","小雨夹雪"},{"55","大阵雪"},
            {"56","中阵雪"},{"57","小阵雪"},{"58","小小阵雪"},{"59","龙卷风"},{"60","热带风暴"},{"61","飓风"},
            {"62","冻毛毛雨"},{"63","中冻雨"},{"64","大冻雨"},{"65","冻雨+雪"},{"66","大冻雨+冰雹"},{"67","大冰雹"},
            {"68","中冰雹"},{"69","小冰雹"},{"70","大雷雨+冰雹"},{"71","中雷雨+冰雹"},{"72","阴霾"}};
    TextView pm25Text;//PM2.5 text
    TextView feelTempText;//Outdoor temperature text

    //UI
    private TextView todayStatusText;
    private TextView todayRangeText;
    private TextView tomorrowStatusText;
    private TextView tomorrowRangeText;
    private TextView thirdText;
    private TextView thirdStatusText;
    private TextView thirdRangeText;

    public OutdoorWeatherView(Context context) {
        super(context);
        this.msgHandler = new OutdoorWeatherHandler(this, Looper.getMainLooper());
    }

    public OutdoorWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.msgHandler = new OutdoorWeatherHandler(this, Looper.getMainLooper());
    }

    public OutdoorWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.msgHandler = new OutdoorWeatherHandler(this, Looper.getMainLooper());
    }

    /**
     * This method will be called after resource is inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pm25Text = (TextView) findViewById(R.id.textViewOutdoorPM25Value);
        this.feelTempText = (TextView) findViewById(R.id.textViewFeelTemp);
        this.todayStatusText = (TextView) findViewById(R.id.textViewTodayStatus);
        this.todayRangeText = (TextView) findViewById(R.id.textViewTodayRange);
        this.tomorrowStatusText = (TextView) findViewById(R.id.textViewTommorrowStatus);
        this.tomorrowRangeText = (TextView) findViewById(R.id.textViewTommorrowRange);
        this.thirdText = (TextView) findViewById(R.id.textViewThird);
        this.thirdStatusText = (TextView) findViewById(R.id.textViewThirdStatus);
        this.thirdRangeText = (TextView) findViewById(R.id.textViewThirdRange);
        // java.util.Observable ignores an observer that is already registered, so this and the
        // call in onAttachedToWindow together still give one notification per change.
        WeatherDataManager.getInstance().addObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WeatherDataManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the singleton from notifying, and holding on to, a view
        // that has left the window; a later reattach registers again in onAttachedToWindow.
        WeatherDataManager.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    /**
     * This method is used to set the outdoor temperature data.
     * @param temperature outdoor temperature text
     */
    public void setTemperature(String temperature) {
        this.feelTempText.setText(temperature);
    }

    /**
     * This method is used to set the outdoor PM2.5 data.
     * @param pm25 PM2.5 value
     */
    public void setPm25(String pm25) {
        this.pm25Text.setText(pm25);
    }

    /**
     * Expects a numeric string where 0 selects the first weekday name and 1 to 6 the following
     * ones. Any other integer takes the default branch, which writes the same text as case 1. A
     * non-numeric string throws NumberFormatException, which update catches.
     */
    public void setThirdDay(String day) {
        switch (Integer.parseInt(day)) {
            case 0:
                thirdText.setText("星期日");
                break;
            case 1:
                thirdText.setText("星期一");
                break;
            case 2:
                thirdText.setText("星期二");
                break;
            case 3:
                thirdText.setText("星期三");
                break;
            case 4:
                thirdText.setText("星期四");
                break;
            case 5:
                thirdText.setText("星期五");
                break;
            case 6:
                thirdText.setText("星期六");
                break;
            default:
                thirdText.setText("星期一");
        }
    }

    /**
     * Takes the text between the first '[' and the first ']' and keeps only what precedes the
     * first comma. For example, "[7,9]" gives "7", so row 7's description is shown. Text without
     * brackets, or with a non-numeric key, throws instead of setting any text.
     */
    private void setWeatherDescription(String status, TextView desTextView) {
        int start = status.indexOf('[');
        int end = status.indexOf(']');
        String statusKeyStr = status.substring(start + 1, end);
        int deli = statusKeyStr.indexOf(',');
        if (deli != -1) {
            statusKeyStr = statusKeyStr.substring(0, deli);
        }
        // The table has 73 rows, so keys 0 to 72 map to a description and a key of 73 or above
        // gets the fallback text.
        if(Integer.parseInt(statusKeyStr) < weatherCodes.length) {
            String statusDescription = weatherCodes[Integer.parseInt(statusKeyStr)][1];
            desTextView.setText(statusDescription);
        }
        else {
            desTextView.setText("未知天气");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notification payload must be a Bundle; notifications with any other function type
        // are ignored without touching the views.
        if (((Bundle)data).getInt("funcType") == 13) {
            try {
                if (((Bundle) data).getBoolean("result")){
                    String weatherStr = ((Bundle)data).getString("weather");
                    JSONObject jsonObject = new JSONObject(weatherStr);
                    String startKey = "{";
                    String endKey = "}";
                    // The forecast is read as raw text and split by character search rather than
                    // as a JSON array, so each day's object must contain no nested braces.
                    String sceneList = jsonObject.getString("forecast");
                    int count = 0;
                    // At most three day objects are consumed. If the text holds fewer, the loop
                    // breaks when no further '{' or '}' is found, and the remaining rows keep
                    // their earlier text.
                    while (count < 3) {
                        int start = sceneList.indexOf(startKey.charAt(0));
                        int end = sceneList.indexOf(endKey.charAt(0));
                        if (start != -1 && end != -1) {
                            // end + 1 makes the substring include the closing brace, so
                            // "{\"tl\":\"5\"}" is parsed as a complete object.
                            String sceneStr = sceneList.substring(start, end + 1);
                            JSONObject sceneObject = new JSONObject(sceneStr);
                            if (count == 0){
                                setPm25(sceneObject.getString("aqi"));
                                setTemperature(sceneObject.getString("fl"));
                                String tl = sceneObject.getString("tl");
                                String th = sceneObject.getString("th");
                                todayRangeText.setText(tl + "/" + th);
                                setWeatherDescription(sceneObject.getString("wc"), todayStatusText);
                            }
                            else if (count == 1){
                                String tl = sceneObject.getString("tl");
                                String th = sceneObject.getString("th");
                                tomorrowRangeText.setText(tl + "/" + th);
                                setWeatherDescription(sceneObject.getString("wc"), tomorrowStatusText);
                            }
                            else {
                                String tl = sceneObject.getString("tl");
                                String th = sceneObject.getString("th");
                                thirdRangeText.setText(tl + "/" + th);
                                String day = sceneObject.getString("d");
                                setThirdDay(day);
                                setWeatherDescription(sceneObject.getString("wc"), thirdStatusText);
                            }
                            count++;
                            // Drops everything up to and including the consumed '}', so the next
                            // search finds the following object. For example, after the first
                            // object in "[{a},{b},{c}]" the remaining text is ",{b},{c}]".
                            sceneList = sceneList.substring(end + 1, sceneList.length());
                        }
                        else {
                            break;
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
