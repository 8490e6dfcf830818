/*
 * Edits one recurring on/off schedule for the current device. The user picks on or off, an hour
 * from 0 to 23 and one or more weekdays, then submits it as an add or an update. When the "item"
 * argument holds a schedule's JSON, the form is filled from it and submit sends an update for that
 * id; otherwise submit sends an add. Before sending, submit checks the form against the schedule
 * list kept in shared app data under "currentAutoSwitchSetup" and refuses a clashing time. Between
 * onAttach and onDetach the fragment listens for signals, and on a matching result it closes the
 * progress dialog and either toasts a failure or pops the back stack.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galbemex.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.ScheduleItem;
import com.velberia.airpurifier.api.device.AddSwitchTask;
import com.velberia.airpurifier.api.device.UpdateSwitchTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.WeekSelectorView;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.AppForegroundChecker;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSwitchFragment extends BaseFragment implements SignalListener {

    /**
     * Day labels indexed by weekday number 0 through 6, the same numbers used in the weekday
     * strings; submit uses them to name clashing days in its toast.
     */
    private static String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private Button submitButton;
    private RadioGroup switchGroup;
    /**
     * Seven selectors where index i stands for weekday i; submit builds the weekday string from
     * the selected indices.
     */
    private WeekSelectorView[] weekViews;
    private NumberPicker hourPicker;
    private Dialog progressDialog;
    /**
     * Package-visible so SwitchCheckedListener can recolor them.
     */
    RadioButton onButton;
    RadioButton offButton;
    /**
     * Schedule being edited, parsed from the "item" argument. Null means a new schedule; it
     * decides add versus update and which entry the clash check skips.
     */
    private ScheduleItem currentItem;
    /**
     * May be null, in which case resume and pause are not forwarded.
     */
    private AutoSwitchPageListener listener;

    public void setListener(AutoSwitchPageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_switch_add, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {

        hourPicker = (NumberPicker) rootView.findViewById(R.id.hourPicker);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        // Blocks focus on the picker's inner text field, so the hour can only be changed by
        // scrolling.
        hourPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Keeps a surrounding scroll container from taking vertical drags while the picker is
        // touched.
        hourPicker.setOnTouchListener(new HourPickerTouchListener(this));
        hourPicker.setFormatter(new HourFormatter(this));

        weekViews = new WeekSelectorView[]{
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek0),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek1),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek2),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek3),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek4),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek5),
                (WeekSelectorView) rootView.findViewById(R.id.tvWeek6),
        };

        switchGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupSwitch);
        onButton = (RadioButton) rootView.findViewById(R.id.btnOn);
        offButton = (RadioButton) rootView.findViewById(R.id.btnOff);

        switchGroup.setOnCheckedChangeListener(new SwitchCheckedListener(this));

        submitButton = (Button) rootView.findViewById(R.id.btnAddDeviceSwitch);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        String stritem = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "item" key holds a ScheduleItem as JSON text; if it is absent or fails to parse,
            // currentItem stays null and the page acts as an add.
            stritem = bundle.getString("item");
        }

        if (stritem != null) {
            try {
                JSONObject jsonObject = new JSONObject(stritem);
                currentItem = new ScheduleItem(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (currentItem != null) {

            // Status "1" checks on and "2" checks off; any other value leaves both buttons
            // untouched.
            if (currentItem.status.equals("1")) {
                onButton.setChecked(true);
                offButton.setChecked(false);
            }
            if (currentItem.status.equals("2")) {
                onButton.setChecked(false);
                offButton.setChecked(true);
            }

            // A missing or non-digit hour falls back to 0.
            hourPicker.setValue(!TextUtils.isEmpty(currentItem.hour) && TextUtils.isDigitsOnly(currentItem.hour) ? Integer.parseInt(currentItem.hour) : 0);

            // weekday is a comma list of day numbers, e.g. "1,3,5" selects views 1, 3 and 5; blank
            // or non-digit pieces are skipped.
            String input[] = currentItem.weekday.split(",");
            if (input.length > 0) {
                for (String s : input) {
                    if (!TextUtils.isEmpty(s.trim()) && TextUtils.isDigitsOnly(s.trim())) {
                        weekViews[Integer.parseInt(s.trim())].setIsSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Rejects the form with a toast if no on/off choice or no day is set, or if it clashes with
     * another schedule; otherwise it shows the progress dialog and posts an add or update task
     * whose result arrives through onSignalReceived.
     */
    protected void submit() {
        String mac = DeviceManager.getCurrentDevice().getMac();
        // May be null or empty, in which case the clash check is skipped.
        List<ScheduleItem> itemList = (ArrayList<ScheduleItem>) AirPurifierApp.getSharedData("currentAutoSwitchSetup");
        String status = "";
        if (onButton.isChecked()) {
            status = "1";
        }
        if (offButton.isChecked()) {
            status = "2";
        }

        // Still empty only when neither button is checked.
        if ("".equals(status)) {
            ToastHelper.makeText(getActivity(), "请选择开关类型", Toast.LENGTH_LONG).showOrCancel();
            return;
        }
        String hour = hourPicker.getValue() + "";
        boolean any = false;
        String weekday = "";

        // Each chosen index is appended with a comma and the trailing comma is cut below, so
        // Sunday plus Saturday gives "0,6".
        for (int i = 0; i < weekViews.length; i++) {
            if (weekViews[i].getIsSelected()) {
                any = true;
                weekday += i + ",";
            }
        }

        if (any) {
            weekday = weekday.substring(0, weekday.length() - 1);
        }

        if ("".equals(weekday)) {
            ToastHelper.makeText(getActivity(), "请选择重复日", Toast.LENGTH_LONG).showOrCancel();
            return;
        }

        // 冲突检测
        if (itemList != null && itemList.size() > 0) {
            // TreeMap keeps the day keys sorted, so names come out in weekday order, and a day
            // that clashes in several items counts once.
            Map<String, String> conflictDays = new TreeMap<>();
            String lastWeekday = null;
            for (ScheduleItem item : itemList) {
                if (currentItem != null) {
                    // Skips the schedule being edited so it cannot clash with its own saved copy.
                    if (currentItem.id == item.id) {
                        continue;
                    }
                }
                // Only items at the same hour string can clash; hour is the unpadded picker value,
                // e.g. "7".
                if (item.hour.equals(hour)) {
                    String[] splitWeekdays = item.weekday.split(",");
                    for (String day : splitWeekdays) {
                        // Day numbers are single digits, so a substring search works as
                        // membership: with weekday "1,3", an item day "3" clashes.
                        if (weekday.indexOf(day) != -1) {
                            // Keeps the status of the last clashing item, which picks the on or
                            // off wording of the toast.
                            lastWeekday = item.status;
                            conflictDays.put(day, weekNames[Integer.parseInt(day)]);
                        }
                    }
                }
            }
            if (conflictDays.size() > 0) {
                // The default text is the bracketed list of clashing day names from the
                // collection's toString.
                String keys = conflictDays.values().toString();
                // All seven days, the set 1 to 5, or the pair 0 and 6 replace the list with a
                // single phrase.
                if (conflictDays.size() == 7) keys = "每天重复";
                if (conflictDays.size() == 5 && conflictDays.get("1") != null && conflictDays.get("2") != null && conflictDays.get("3") != null && conflictDays.get("4") != null && conflictDays.get("5") != null) {
                    keys = "工作日重复";
                }
                if (conflictDays.size() == 2 && conflictDays.get("0") != null && conflictDays.get("6") != null) {
                    keys = "周末重复";
                }
                // lastWeekday is assigned whenever conflictDays is non-empty, so it is not null
                // here.
                String message = String.format("%s该时间已经设置%s", keys, lastWeekday.equals("1") ? "开机" : lastWeekday.equals("2") ? "关机" : "");
                ToastHelper.makeText(getActivity(), message, Toast.LENGTH_LONG).showOrCancel();
                return;
            }
        }

        // Show progress dialog
        showProgressDialog();
        // currentItem picks the task: an add for a new schedule, or an update carrying its id.
        if (currentItem == null) {
            AirPurifierService.onEvent(new AddSwitchTask(getActivity(), mac, status, hour, weekday));
        } else {
            AirPurifierService.onEvent(new UpdateSwitchTask(getActivity(), currentItem.id, mac, status, hour, weekday));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered while attached so task results reach onSignalReceived; onDetach removes it.
        AppForegroundChecker.instance.addListener(this);
    }

    @Override
    public void onDetach() {
        AppForegroundChecker.instance.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onSignalReceived(Signal signal) {

        // Code 10024 answers an add and 10027 an update, per their failure toasts. A "ret" of 0
        // counts as success and pops back to the list.
        if (signal.getCode() == 10024) {
            closeProgressDialog();
            if (signal.getExtras().getInt("ret") != 0) {
                Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_LONG).show();
            } else {
                getFragmentManager().popBackStack();
            }
        }

        if (signal.getCode() == 10027) {
            closeProgressDialog();
            if (signal.getExtras().getInt("ret") != 0) {
                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_LONG).show();
            } else {
                getFragmentManager().popBackStack();
            }
        }

    }

    private void closeProgressDialog() {
        // Dismisses only while the host activity is alive; if dismiss throws, the reference is
        // dropped so the next show builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                progressDialog = null;
            }
        }
    }

    private void showProgressDialog() {
        // Built once and reused; Back cancels it, but touching outside does not.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources()
                    .getString(R.string.msg_progress_dialog), true,
                    true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.show();
        }
    }

}
