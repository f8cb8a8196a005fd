/*
 * Checks two ipc.support helpers. A receiver registered through ReceiverCompat gets a matching
 * broadcast once the main looper runs, and a oneway transaction through RemoteProxy reaches
 * RemoteStub's handleTransact with the code it was sent.
 */
package ipc.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCompatTest {

    @Test
    public void registeredReceiverGetsBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        ReceiverCompat.registerReceiverCompat(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("test.PING"));

        context.sendBroadcast(new Intent("test.PING"));
        // Broadcasts are delivered on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("test.PING"), received);
    }

    @Test
    public void onewayCallReachesTheStubWithItsOwnCode() {
        List<Integer> codes = new ArrayList<>();
        RemoteStub stub = new RemoteStub("test.Service") {
            @Override
            protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
                // List.add returns true, so every transaction is reported as handled.
                return codes.add(code);
            }
        };
        RemoteProxy proxy = new RemoteProxy(stub, "test.Service") { };
        proxy.transactOneway(2, proxy.newRequestParcel());
        // Exactly one transaction arrived, carrying code 2.
        assertEquals(List.of(2), codes);
    }
}
