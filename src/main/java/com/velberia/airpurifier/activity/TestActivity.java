/*
 * Test screen with three buttons and a seek bar. Button 1 opens ActivityRanking, button 2 flips
 * whether Logger is enabled and relabels itself, and button 3 builds a fixed push payload and
 * hands it to PushNotifier2 as if it had just arrived. Seek bar changes go to TestSeekBarListener,
 * which also receives the DeviceHeadLayout.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.velberia.airpurifier.service.push.PushNotifier2;
import com.velberia.airpurifier.service.push.PushNotificationData;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.DeviceHeadLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity implements View.OnClickListener {

    private static final String TAG = TestActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any of the findView lookups below, which search this
        // layout.
        setContentView(R.layout.activity_test);
        ViewUtils.findView(this, R.id.btn_test1).setOnClickListener(this);

        Button btn = (Button) ViewUtils.findView(this, R.id.btn_test2);
        btn.setOnClickListener(this);
        // The label shows the action the next tap will take: "关闭日志" (turn logging off) while
        // logging is on, "开启日志" (turn it on) otherwise.
        if (Logger.isEnabled()) {
            btn.setText("关闭日志");
        } else {
            btn.setText("开启日志");
        }
        ViewUtils.findView(this, R.id.btn_test3).setOnClickListener(this);

        DeviceHeadLayout headLayout = (DeviceHeadLayout) ViewUtils.findView(this, R.id.device_head_layout);
        SeekBar bar = (SeekBar) ViewUtils.findView(this, R.id.seek_bar);
        // The listener gets both this activity and the head layout, so bar movements can drive
        // that view.
        bar.setOnSeekBarChangeListener(new TestSeekBarListener(this, headLayout));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id matching none of the three cases does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_test1:
                Intent intent = new Intent(this, ActivityRanking.class);
                startActivity(intent);
                break;

            case R.id.btn_test2:
                // The button id is passed in so the toggle relabels the same button that was
                // tapped.
                toggleLogButton(R.id.btn_test2);
                break;

            case R.id.btn_test3:
                sendTestPush();
                break;
        }
    }

    private void toggleLogButton(int btnId) {
        // The flip happens before relabelling, so the label matches the new state: enabled logging
        // becomes disabled and the button then reads "开启日志".
        Logger.setEnabled(!Logger.isEnabled());
        Button btn = (Button) ViewUtils.findView(this, btnId);
        if (Logger.isEnabled()) {
            btn.setText("关闭日志");
        } else {
            btn.setText("开启日志");
        }
    }

    private void sendTestPush() {
        try {
            // Fixed payload with content, title and button texts, two icon strings passed through
            // as given, an action carrying deviceId and fan_mode extras and a target activity,
            // plus report ids.
            JSONObject data = new JSONObject("{\n" +
                    "        \"content\": {\n" +
                    "            \"text\": \"请从静音档换到自动档\"\n" +
                    "        },\n" +
                    "        \"id\": 1001,\n" +
                    "        \"icon\": \"iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAMAAADVRocKAAAAUVBMVEUAAADVaRrVaRrVaRrVaRrVaRrVaRrVaRrVaRrVaRrVaRr\\/\\/\\/\\/35t\\/Ydjjswq7puaH89\\/TvzLvhmnPy1cfbg0703tPejmL67+rVaRrkpITmr5Ow26ybAAAAC3RSTlMA3VT4qgaJW+SUB4gdKj8AAANOSURBVHhe7dprb+I4FAZgoGXa2XPx\\/Zb\\/\\/0MXm9ihhHZkt9auNLwfUKOo5yGc5MhRcig5n16PL\\/EH83J8PZ0PLadjnJDjqQK\\/4qT8avWnCqc4MadLf99nAu\\/nw1ucmrfD61zg9XCcCxwPL3OBl0OcnP8UeAJP4AnY9GfA228AQv4ZkPgNwJgCWG5JO4BBjAJEQdAlUWMNcN2XahZwqaYPQFiTGqkkrUCCR6EuQLALnGO3+j42QKRLlFgPQy0dR9DiRNNa\\/QbkagTcNkd6AF7jtoWl\\/gbYlBKYVCLKAelOYAkxAdUNKUHRLcBwH+wEjGqAN2BokSHdAJGIgKnk4hFR7ASkLkApH5YLQ5n5uR4kYDbALAxIpnppy+UWaD0YAcrlBYiKmZpqnfsA1AwAax26d6kBWWiJ3wJ4i\\/3iRx8HMAcwR28AfoweA5LC9OA7M\\/jIjJJrEPoBuzACBGMfAKo0x0qxG9pd0zQg+EztAcTieMkZsA5Efw9Y1AttD1hQcRWcJ5YhDTf5MSBgqRRCHVLDgN4GZh2ZKNfywgEEQLV4GgdwNzIFcD4HFAKgsHFRIe9ANwhEuk12RaALAtKJeg54oVAOABofw5QV\\/T9f2T2BJ2DbH3oYUOJzQENdBzAOAw5UcfA2FRVSXn03DkQFhj4DIikQeQ6iSTl6BIgC+IsO6Ns5iIPj+hM5BPbFSMt1ipuvge54lmDXg6Qs8QBA9iuCllgqOxdHAVeWoQLv04jccA\\/LBiTdBVgEvgIgHwC23JC4EDfAqS4gkgK1XlR73ku0MTKkFbhAFERvk5WoS4j7aImU96i2OggYpB2bRQ7srj7k+pzrc7qKZWE8BkiZWipVVkIk6k3O6DTV5QNuspYT3AKOW3oBApM\\/0xazNhXhYagTSLslLa+AbqABBFP9\\/mnq7wDzsd8CkIAViMEeIN6TCHRXPzfZAQ8Bfv9\\/spLtrjkDUYHzA4AAvWuKacAiQbV7cQFgfDeAoVJ0TZKQKuUgpNiAqB0ACuoCfPu6CWp4BR2AoliBSso+QIelWniNSRV39QepQI5PUxZeKP6KpeMTeAJPYPrD0umPe6c\\/sJ7+yH32SwP\\/zH7tYfqLGyW\\/ZwG\\/p78803J++\\/nXf97OpfS\\/R4syjqV+4\\/UAAAAASUVORK5CYII=\\n\",\n" +
                    "        \"notify_time\": 0,\n" +
                    "        \"title\": {\n" +
                    "            \"text\": \"当前室内净化效果差\"\n" +
                    "        },\n" +
                    "        \"small_icon\": \"iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAMAAABEpIrGAAAAh1BMVEUAAABDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfZDwfb\\/\\/\\/930\\/n5\\/f\\/k9\\/6+6vzz+\\/5Tx\\/dozfhKxPaq4\\/trzvhfyvfP8P3D6\\/yx5fuR2\\/qI2Pnq+P7e9P3X8v2y5fug4PqX3fp\\/1flv0PiG6i63AAAAE3RSTlMA6pojDPr5yVf1CInRMtAl9oqIqR\\/PkgAAAVhJREFUeNptk+digzAMhNmQQEarMzYzezTp+z9faRzJkOT7Bz77rLPkOaIsSP0k8dMgi7x3wmBGwiwIvSnz74QmJPl8sn1JbyxHhyx8+oC\\/kP1uXWmtnCJ8+rvzbxi4EVPYe+TEHIDjvcSBmPxhEMv5wA\\/RERCX+N8k4K+6wpYG9qhq\\/hcM+Uk+O5QbGmg1dpJY5GVTA4Dod2SSOYcLdGsUQEQGF+eRkqUBjqSqh2BToiFL6nFIHbT1sdfpOCyPH+lsywdIGbrjzI8mghK1FahKUYtSBL4IWjKKgGF9JPDlkhoNDZtthQ00X1LKNOiIq6AOhsuUoNQjR8VlKglKot7i1NgkmxO2LmrxqDXKaw\\/01xK6Zofxc9cGTwyvx6tpw\\/R7Deh9T8yXbbmCHAA5ioib9rPADz+0PTBueyEs3gVFOBm9PKYJMY+esBoP7zpY8f\\/X8Y\\/jl\\/H\\/A2y9PbDwku5PAAAAAElFTkSuQmCC\\n\",\n" +
                    "        \"auto_cancel_duration\": 0,\n" +
                    "        \"button\": {\n" +
                    "            \"text\": \"立即换档\"\n" +
                    "        },\n" +
                    "        \"action\": {\n" +
                    "            \"action\": \"\",\n" +
                    "            \"type\": 1,\n" +
                    "            \"uri\": \"\",\n" +
                    "            \"extra\": [\n" +
                    "                {\n" +
                    "                    \"v\": \"02:00:00:00:00:01\",\n" +
                    "                    \"k\": \"deviceId\",\n" +
                    "                    \"t\": \"string\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"v\": 0,\n" +
                    "                    \"k\": \"fan_mode\",\n" +
                    "                    \"t\": \"int\"\n" +
                    "                }\n" +
                    "            ],\n" +
                    "            \"activity\": \"com.velberia.airpurifier.activity.ActivityNoAccountLogin\"\n" +
                    "        },\n" +
                    "        \"report_infoc_key\": 45,\n" +
                    "        \"report_id\": 1001,\n" +
                    "        \"expire_time\": 1437580027,\n" +
                    "        \"notify_time_type\": 1\n" +
                    "    }");
            // Replaces the literal's expire_time with the current time in seconds plus 1800, so a
            // tap at 1,000,000 s gives 1,001,800, thirty minutes ahead, whatever the literal
            // holds.
            data.put("expire_time", System.currentTimeMillis() / 1000 + 1800);
            PushNotificationData notificationData = new PushNotificationData();
            // Copies the JSON fields into the notification object that PushNotifier2 consumes.
            notificationData.parseJson(data);

            // Delivered with this activity as context, the same entry point used for a received
            // push.
            PushNotifier2.getInstance().onPushReceived(this, notificationData);
        } catch (JSONException e) {
            // A malformed literal or a failed put ends here, showing a short "推送失败" (push failed)
            // toast instead of delivering anything.
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
