/*
 * Handles a tap on a schedule row's delete button. It broadcasts signal 10026, tagged with this
 * class's name, then hands AirPurifierService a DeleteSwitchTask carrying the entry's id. It does
 * not change the adapter's list itself.
 */
package com.velberia.airpurifier.adapter;

import android.view.View;

import com.velberia.airpurifier.api.device.DeleteSwitchTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

class DeleteClickListener implements View.OnClickListener
{
    
    final AutoSwitchAdapter adapter;
    
    final ScheduleItem item;
    
    DeleteClickListener(AutoSwitchAdapter adapter, ScheduleItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        SignalBroadcaster.send(adapter.context, new Signal(10026, getClass().getName(), null));
        
        AirPurifierService.onEvent(new DeleteSwitchTask(adapter.context, item.id));
    }
}
