package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.cm.base.log.Logger;

import java.util.List;

final class TaobaoCheckTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    final TaobaoCheckCallback callback;

    TaobaoCheckTask(Context context, TaobaoCheckCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return queryTaobaoClient(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean queryTaobaoClient(Void... params) {
        try {
            Intent intent = Intent.parseUri("taobao://", 0);

            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            // One or more resolving activities count as an installed client; a null or empty list
            // means none.
            if (activities != null && activities.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            // A parse or package-manager failure is logged under TaobaoShop's tag and reported as
            // false.
            Logger.log(TaobaoShop.TAG, "check taobao client exception", e);
        }

        return false;
    }

    protected void notifyResult(Boolean result) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
