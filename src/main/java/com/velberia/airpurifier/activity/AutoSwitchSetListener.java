/*
 * Listener for the schedule list in ActivitySetDeviceAutoSwitch. While the list is resumed, it
 * shows the list title and the add button, and it hides the button when the list pauses. A tapped
 * ScheduleItem is serialized to JSON and passed under "item" to a new AutoSwitchFragment. That
 * fragment replaces R.id.fragmentContents, and AutoSwitchModifyStepListener sets the modify title.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchFragment;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListener;
import com.velberia.airpurifier.adapter.ScheduleItem;
import com.xxx.framework.toast.ToastHelper;

import org.json.JSONException;

class AutoSwitchSetListener implements AutoSwitchListener {
    final ActivitySetDeviceAutoSwitch activity;

    AutoSwitchSetListener(ActivitySetDeviceAutoSwitch a) {
        activity = a;
    }

    @Override
    public void onResume() {
        activity.titleText.setText(R.string.txt_title_set_device_auto_switch);
        activity.addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // The add button is hidden whenever the list pauses, for example when the edit page
        // replaces it.
        activity.addButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(ScheduleItem item) {
        // desc stays null if toJson throws. The stack trace is printed, and the else branch shows
        // a format-error toast instead of opening the editor.
        String desc = null;
        try {
            desc = item.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (desc != null) {
            AutoSwitchFragment fragment = new AutoSwitchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("item", desc);
            fragment.setArguments(bundle);
            fragment.setListener(new AutoSwitchModifyStepListener(this));

            FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContents, fragment);
            // Uses the same back-stack name "Step2" as the add path, so Back returns to the list
            // either way.
            transaction.addToBackStack("Step2");
            transaction.commit();
        } else {
            ToastHelper.INSTANCE.makeText(activity
                            , "设置信息格式错误", Toast.LENGTH_SHORT).showOrCancel();
        }
    }
}
