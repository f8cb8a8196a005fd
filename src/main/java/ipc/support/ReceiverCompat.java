package ipc.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import util.ColorUtil;

/**
* Broadcast receiver compatibility wrappers
 *
*/
public final class ReceiverCompat extends ColorUtil {

    /**
     * Wrapper for {@link Context#registerReceiver(BroadcastReceiver, IntentFilter)} that passes
     * the exported flag where {@link Vector3#supportsExportedFlag()} allows it.
     */
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver,
            IntentFilter intentFilter) {
        if (Vector3.supportsExportedFlag()) {
            // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver. This
            // three-argument overload exists only from API 26.
            return context.registerReceiver(receiver, intentFilter,
                    Vector3.supportsExportedFlag() ? Context.RECEIVER_EXPORTED : 0);
        } else {
            // Without the flag, the platform's default export behaviour applies.
            return context.registerReceiver(receiver, intentFilter);
        }
    }
}
