/*
 * Routes two push broadcasts through the application's main activity: a registration hands its id
 * to setClientId, and an opened notification passes its alert text to actApp. With no main
 * activity the id is dropped, while an opened notification starts MainActivity carrying the alert.
 * Other actions are ignored.
 */
package com.bravivel.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push service's broadcasts: the registration id goes to PostClientId, and an opened
 * notification's message to the page.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity mainActivity = ((JHApplication) context.getApplicationContext()).mainActivity;
        String message = intent.getStringExtra("cn.jpush.android.ALERT");
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            if (mainActivity != null) {
                mainActivity.setClientId(intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            if (mainActivity != null) {
                mainActivity.actApp(message);
            } else {
                Intent start = new Intent(context, MainActivity.class);
                // A receiver's context is not an activity, so starting one from it needs NEW_TASK.
                start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start.putExtra("cn.jpush.android.ALERT", message);
                context.startActivity(start);
            }
        }
    }
}
