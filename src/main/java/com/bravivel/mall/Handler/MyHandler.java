package com.bravivel.mall.Handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's handlers: bound to the main looper, so handleMessage runs on the main thread
 * whichever thread sends the message.
 */
public class MyHandler extends Handler {
    public MyHandler() {
        super(Looper.getMainLooper());
    }
}
