/*
 * Click handler for the add button of ActivitySetDeviceAutoSwitch. It refuses once the schedule
 * limit is reached; otherwise it pushes a blank AutoSwitchFragment, watched by
 * AutoSwitchAddStepListener, over the list.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchFragment;
import com.xxx.framework.toast.ToastHelper;

class AutoSwitchAddClickListener implements View.OnClickListener {
    final ActivitySetDeviceAutoSwitch activity;

    AutoSwitchAddClickListener(ActivitySetDeviceAutoSwitch a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The limit is 24 entries: at deviceCount 24 or more, a toast is shown and no page opens.
        if(activity.deviceCount >= 24) {
            ToastHelper.INSTANCE.makeText(activity
                    , "已达到最大定时开关数", Toast.LENGTH_SHORT).showOrCancel();
            return;
        }

        AutoSwitchFragment fragment = new AutoSwitchFragment();
        // The bundle carries no "item" entry, unlike the edit path in AutoSwitchSetListener.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.setListener(new AutoSwitchAddStepListener(this));

        FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContents, fragment);
        // Adding the replace to the back stack lets Back undo it and restore the previous fragment
        // contents.
        transaction.addToBackStack("Step2");
        transaction.commit();
    }
}
