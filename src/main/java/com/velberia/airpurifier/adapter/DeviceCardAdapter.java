/*
 * Supplies a device page's cards as list rows, and each card's single prebuilt view is returned as
 * is. refreshDeviceStatus keeps the card set in step with the power state by adding or removing
 * the graph and wind cards, re-sorting and notifying. It then computes a purification-time
 * estimate and advice text and pushes them into the graph card. A card is reported through
 * LbapReporter the first time it is seen, either while the page is shown or when scrolling
 * settles. Each card's checked flag keeps these reports to one. The weather values must be set
 * through their setters before refreshDeviceStatus for that method to use them.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cm.config.AppConfig;
import com.galbemex.R;
import com.galbemex.data.PmHistory;
import com.galbemex.device.Device;
import com.galbemex.device.AirDeviceImpl;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.weather.AirLevel;
import com.velberia.airpurifier.weather.AirQualityUtils;
import com.xxx.framework.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceCardAdapter extends BaseAdapter
{
    private static final boolean DEBUG = AppConfig.DEBUG;
    
    private List cards;
    
    private ShaderGraphCard pmCard;
    
    private SpeedModeCard windModeCard;
    
    private FilterCard filterCard;
    
    private DeviceDetailCard moreCard;
    
    AirDeviceImpl device;
    
    private boolean scrollIdle = true;

    private String currentWeatherPm25;
    private List historyWeatherPm25;
    /**
     * currentPm25 and weatherPm25 hold the values last parsed by refreshDeviceStatus, and every
     * card report includes them.
     */
    int currentPm25;
    int weatherPm25;
    int pm25Level;


    Context context;

    public DeviceCardAdapter(Context context, Device device)
    {
        this.context = context;
        this.device = (AirDeviceImpl)device;
        // The graph card is built here but not listed; refreshDeviceStatus adds it only once it
        // has graph data.
        pmCard = new ShaderGraphCard(this, R.layout.view_device_card_pm25_graphics, 0);
        windModeCard = new SpeedModeCard(this, R.layout.view_device_card_windmode, 1);
        filterCard = new FilterCard(this, R.layout.view_device_card_filterstatus, 2);
        moreCard = new DeviceDetailCard(this, R.layout.view_device_card_more, 3);
        cards = new ArrayList(4);
        // The wind card starts in the list only when the power state is 1; the sort then puts the
        // cards in their order.
        if (this.device.getPowerState() == 1)
        {
            cards.add(windModeCard);
        }
        cards.add(filterCard);
        cards.add(moreCard);
        Collections.sort(cards);
    }
    
    @Override
    public int getCount()
    {
        if (DEBUG)
            Log.d("DeviceCardAdapter", "getCount(" + (cards == null ? 0 : cards.size()) + ")");
        return cards != null ? cards.size() : 0;
    }
    
    public BaseCard getCard(int position)
    {
        return (BaseCard)cards.get(position);
    }
    
    @Override
    public Object getItem(int position)
    {
        return getCard(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every item shares id 0.
        return 0;
    }
    
    /**
     * Set by onPageShown and onPageHidden; the graph-card report in getView runs only while this
     * is true.
     */
    private boolean pageInWindow;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (DEBUG)
            Log.d("DeviceCardAdapter", "getView(" + position + "," + convertView + ")");
        BaseCard card = (BaseCard)cards.get(position);
        // The graph card is reported at most once, and only while the page is shown and the power
        // state is 1. Its checked flag stops repeats on later redraws.
        if(pageInWindow && device.getPowerState() == 1 && card instanceof ShaderGraphCard && !card.checked){
            LbapReporter.reportCardsClick(card.getType(), card.priority(), 1, currentPm25, weatherPm25, pm25Level, getDeviceId());
            card.checked = true;
        }
        // convertView is ignored and each card's own view is returned, so each card has exactly
        // one view.
        return card.view;
    }

    @Override
    public int getItemViewType(int position){
        BaseCard card = getCard(position);
        // The view type is the card's order. getViewTypeCount returns 4, so orders must stay
        // within 0 to 3, as the constructor sets them.
        return card.order;
    }

    @Override
    public int getViewTypeCount(){
        return 4;
    }

    static Object findCardView(BaseCard card, int id)
    {
        return card.view.findViewById(id);
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        if (DEBUG)
            Log.d("DeviceCardAdapter", "notifyDataSetChanged(" + (cards == null ? 0 : cards.size()) + ")");
    }
    
    /**
     * These forwarders feed the graph card's view whether or not that card is currently in the
     * list.
     */
    public void setOutdoorHistory(List list)
    {
        if (pmCard != null)
        {
            pmCard.shaderGraph.setOutdoorHistory(list);
        }
    }
    
    public void resetPmHistory()
    {
        if (pmCard != null)
        {
            pmCard.shaderGraph.rebuildPoints();
        }
    }
    
    public void setIndoorHistory(List list)
    {
        if (pmCard != null)
        {
            pmCard.shaderGraph.setStatusHistory(list);
        }
    }

    public void setAdviceText(String value)
    {
        if (pmCard != null)
        {
            pmCard.shaderGraph.setTimeLabel(value);
        }
    }

    public void setRemainingMinutes(int minutes){
        if (pmCard != null)
        {
            pmCard.shaderGraph.setProgress(minutes);
        }
    }
    
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        Logger.debugTag("xiaoming", "onScrollStateChanged,mPageInWindow="+pageInWindow+",device="+device.getName());
        scrollIdle = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        // once scrolling stops, report every visible card that has not been reported yet
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            int count = getCount();
            if(count > 0 && view instanceof ListView){
                ListView lv = (ListView)view;
                int headerCount = lv.getHeaderViewsCount();
                int first = lv.getFirstVisiblePosition() - headerCount;
                if(first<0){
                    first = 0;
                }
                int last = lv.getLastVisiblePosition();
                // A last position at or past the card count is clamped to count-1 without
                // subtracting headers.
                if(last>=count){
                    last = count -1;
                }else {
                    last = last - headerCount;
                    if(last<0){
                        last = 0;
                    }
                }
                for(int i=first; i<=last;i++){
                    if(i<count){
                        BaseCard card = (BaseCard)cards.get(i);
                        if(!card.checked){
                            LbapReporter.reportCardsClick(card.getType(), card.priority(), 1, currentPm25, weatherPm25, pm25Level, getDeviceId());
                            card.checked = true;
                        }
                    }
                }
            }
        }
    }
    
    final String getDeviceId()
    {
        return device.getMac();
    }
    
    /**
     * Opens the add-device screen with two boolean extras set to true.
     */
    final void openAddDevice()
    {
        Intent intent = new Intent(context, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        context.startActivity(intent);
    }
    
    public void refreshDeviceStatus(boolean reQuery)
    {
        // status index 3 holds the indoor PM2.5 reading
        final String airQualityLabel = device.getReadingText(3);
        final String tmpHistoryPm25 = currentWeatherPm25;

        // An unparsable or null reading becomes 0, because Integer.parseInt(null) also throws
        // NumberFormatException.
        final int currentStatusPm25 = parseIntOr(airQualityLabel, 0);
        final int weatherPm25 = parseIntOr(tmpHistoryPm25, 0);

        this.currentPm25 = currentStatusPm25;
        this.weatherPm25 = weatherPm25;

        // The filter card refreshes whatever the power state.
        filterCard.refresh();

        boolean cardStructChanged = false;
        // For any other power state, the graph and wind cards are dropped, and listeners are
        // notified only if one was actually removed.
        if (device.getPowerState() != 1)
        {
            if (cards.contains(pmCard))
            {
                cards.remove(pmCard);
                // The graph is redrawn after the card leaves the list.
                pmCard.refreshGraph();
                cardStructChanged = true;
            }
            
            if (cards.contains(windModeCard))
            {
                cards.remove(windModeCard);
                cardStructChanged = true;
            }
            if (cardStructChanged)
            {
                notifyDataSetChanged();
            }
        }
        else
        {
            if (!cards.contains(pmCard))
            {
                if (DEBUG)
                    Log.d("DeviceCardAdapter", "refreshDeviceStatus mPmViewCache.isShowAble()  = " + pmCard.hasGraphData());
                // The graph card comes back only once it has data. With power state 1 and no data,
                // the list holds the wind, filter and detail cards.
                if (pmCard.hasGraphData())
                {
                    cards.add(0, pmCard);
                    cardStructChanged = true;
                }
            }
            
            if (!cards.contains(windModeCard))
            {
                // Index 1 is always in range, since the filter and detail cards are never removed,
                // and the sort that follows fixes the final order.
                cards.add(1, windModeCard);
                cardStructChanged = true;
            }
            if (cardStructChanged)
            {
                // Sorting and notifying happen only when a card was added, so a plain status
                // update does not rebuild the list.
                Collections.sort(cards);
                notifyDataSetChanged();
            }
            // update view
            windModeCard.updateView();
            
            // update graph
            AirLevel airLevel = AirQualityUtils.levelFromValue(currentStatusPm25);

            PmHistory pmHistory = device.getHistory();
            // Without a history, the graph keeps its previous lists and points.
            if (pmHistory != null)
            {
                setIndoorHistory(pmHistory.getIndoorHistory());
                setOutdoorHistory(historyWeatherPm25);
                resetPmHistory();
            }
            if (DEBUG)
                Log.d("DeviceCardAdapter", "refreshDeviceStatus graphView  mCurrentWeatherPm25 = " + currentWeatherPm25 + " | mHistoryWeatherPm25 = " + (historyWeatherPm25 == null ? null : historyWeatherPm25.size()) + " | IndoorHistoryList = " + (pmHistory != null ? pmHistory.getIndoorHistory().size() : null));

            int minutes = calcPurifyMinutes(currentStatusPm25);
            // pm25Now is filled from getFilterPercent(). At 0 or below, the advice becomes the
            // expired-filter message and minutes become -1, which replaces the Integer.MAX_VALUE
            // that calcPurifyMinutes gives at 0.
            int pm25Now = device.getFilterPercent();
            String advice = "";
            if(pm25Now <=0){
                advice = "滤网已失效，会造成二次污染";
                minutes = -1;
            }else {
                // The listed levels get a time estimate; any other level gives -1 and the
                // keep-purifying advice.
                switch (airLevel){
                    case NONE:
                    case GOOD:
                    case MILD:
                    case MODERATE:
                    case SEVERE:
                    case SERIOUS:
                        // At 120 minutes or more with a wind level other than 5, a filter
                        // percentage of 5 or less, or an indoor reading of 75 or more, gives the
                        // strong-wind advice and multiplies minutes by 6. Otherwise minutes are
                        // capped at 120 with the two-hour text.
                        if(minutes>=120)
                            if(device.getWindLevel()!=5 && pm25Now<=5){
                                advice = "滤网过滤能力差，请开强风档快速净化";
                                minutes *= 6;
                            }else if(device.getWindLevel()!=5 && currentStatusPm25 >= 75){
                                advice = "室内空气差，请使用强风模式快速净化";
                                minutes *= 6;
                            }else {
                                minutes = 120;
                                advice = "预计2小时内室内PM2.5可降到35以下";
                            }
                        else {
                            // Minutes are written as hours plus a remainder. For example, 48 gives
                            // "48分钟", 75 gives "1小时15分钟" and 60 gives "1小时".
                            StringBuffer timeStr = new StringBuffer();
                            if(minutes>=60){
                                timeStr.append(minutes/60).append("小时");
                            }
                            if(minutes%60 !=0){
                                timeStr.append(minutes%60).append("分钟");
                            }
                            advice = String.format("预计%1$s内室内PM2.5可降到35以下", timeStr);
                        }
                        break;
                    default:
                        minutes = -1;
                        advice="请继续净化，维持清新空气";
                }
            }

            // Every branch above sets both the advice and minutes before these two calls; -1 means
            // no estimate.
            setAdviceText(advice);
            setRemainingMinutes(minutes);
        }
    }

    private int calcPurifyMinutes(int currentStatusPm25){
        // factor = getFilterPercent() / 100, and the speed picks pm (70 if unknown). Speed 3 with
        // getFilterPercent() 50 and indoor 100: 810/85 + 33 + 5.8 ≈ 48. With getFilterPercent() 0
        // the float division is Infinity and the cast gives Integer.MAX_VALUE, which the caller
        // replaces with -1.
        float factor = device.getFilterPercent()*1.0f/100;
        int pm = 70;
        int speed = device.getWindLevel();
        switch (speed){
            case 1:
                pm = 70;
                break;
            case 2:
                pm = 110;
                break;
            case 3:
                pm = 170;
                break;
            case 4:
                pm = 200;
                break;
            case 5:
                pm = 250;
                break;
        }
        return (int)(810.0/(pm*factor)+0.33*currentStatusPm25+5.8) ;
    }

    private int parseIntOr(String string, int defValue){
        // Returns the parsed value, or defValue on any NumberFormatException, including a null
        // string.
        int v = defValue;
        try{
            v = Integer.parseInt(string);
            return v;
        }catch (NumberFormatException e){
            return v;
        }
    }
    
    /**
     * Both setters only store their values; those values take effect at the next
     * refreshDeviceStatus.
     */
    public void setCurrentWeatherPm25(String currentWeatherPm25)
    {
        this.currentWeatherPm25 = currentWeatherPm25;
    }
    
    public void setHistoryWeatherPm25(List historyWeatherPm25)
    {
        this.historyWeatherPm25 = historyWeatherPm25;
    }

    public void onPageHidden()
    {
        pageInWindow = false;
    }

    public void onPageShown(){
        pageInWindow = true;
    }
}
