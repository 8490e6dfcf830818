/*
 * Gives the Wi-Fi form more room while the soft keyboard is shown. Showing the keyboard drops the
 * info view's bottom margin to zero and hides the title and step image; hiding it restores both.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.RelativeLayout;

import com.velberia.airpurifier.view.OnHoverStateListener;
import com.xxx.framework.util.Logger;

class KeyboardVisibilityListener implements OnHoverStateListener
{
    final RelativeLayout.LayoutParams params;
    final View wifiInfoView;
    final View titleView;
    final View stepImage;
    final AddDeviceWifiFragment fragment;

    KeyboardVisibilityListener(AddDeviceWifiFragment fragment, RelativeLayout.LayoutParams params, View wifiInfoView, View titleView, View stepImage)
    {
        this.fragment = fragment;
        this.params = params;
        this.wifiInfoView = wifiInfoView;
        this.titleView = titleView;
        this.stepImage = stepImage;
    }

    @Override
    public void onShow()
    {

        Logger.info(getClass(), "jd onKeyBoardShow:"
                + params.bottomMargin);
        // params is the info view's own LayoutParams, and setLayoutParams after the change makes
        // the view lay out again.
        params.bottomMargin = 0;
        wifiInfoView.setLayoutParams(params);
        titleView.setVisibility(View.INVISIBLE);
        stepImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHide()
    {
        Logger.info(getClass(), "jd onKeyBoardHide:"
                + params.bottomMargin);
        // 29 dp is converted to pixels and truncated: density 2.0 gives 58 px and 2.625 gives 76
        // px.
        params.bottomMargin = (int) (29 * fragment.getResources().getDisplayMetrics().density);

        wifiInfoView.setLayoutParams(params);
        titleView.setVisibility(View.VISIBLE);
        stepImage.setVisibility(View.VISIBLE);
    }
}
