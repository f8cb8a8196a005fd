/*
 * Registers a broadcast receiver, marking it exported on Android 13 (API 33) and later, and uses
 * the plain two-argument overload on older versions. The result is whatever registerReceiver
 * returns.
 */
package ipc.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import os.compat.VersionCheck;

/**
* Broadcast receiver compatibility wrappers
 *
*/
public final class ReceiverCompat extends ContextCompat {

    /**
     * Wrapper for {@link Context#registerReceiver(BroadcastReceiver, IntentFilter)} that passes
     * the exported flag where {@link VersionCheck#isSdkAtLeast(int)} allows it.
     */
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver,
            IntentFilter intentFilter) {
        // From API 33 the flag-taking overload is used with RECEIVER_EXPORTED, so the receiver can
        // get broadcasts from other apps.
        if (VersionCheck.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            return context.registerReceiver(receiver, intentFilter,
                    VersionCheck.isSdkAtLeast(Build.VERSION_CODES.TIRAMISU) ? Context.RECEIVER_EXPORTED : 0);
        } else {
            // Versions before API 33 have no export flag, so the two-argument overload is used.
            return context.registerReceiver(receiver, intentFilter);
        }
    }
}
