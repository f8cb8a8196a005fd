/*
 * Handler subclass whose constructors pass the given looper, and optionally a callback, to
 * Handler, so its messages run on that looper's thread.
 */
package ipc.support;

import android.os.Handler;
import android.os.Looper;

/**
 * {@link Handler} bound to the given looper.
 */
public class MainHandler extends Handler {
    public MainHandler(Looper looper) {
        super(looper);
        Looper.getMainLooper();
    }


    public MainHandler(Looper looper, Callback callback) {
        super(looper, callback);
        Looper.getMainLooper();
    }

}
