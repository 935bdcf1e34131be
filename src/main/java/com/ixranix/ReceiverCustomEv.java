/*
 * Receives a broadcast carrying an event name in the "evName" extra and logs it as a custom
 * Answers event, tagged with the current user id read through ConfigClass; any exception is
 * printed and dropped.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dorririx.ConfigClass;

/**
 * Broadcast Receiver For Add New Custom Event To Crashlytics
 */
public class ReceiverCustomEv extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            final String evName=intent.getStringExtra("evName");
            Answers.getInstance().logCustom(new CustomEvent(evName).putCustomAttribute("userId", String.valueOf(ConfigClass.getUserID(context))));
        }
        catch (Exception e) {e.printStackTrace();}
    }
}
