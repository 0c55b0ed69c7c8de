/*
 * Checks that NetworkChangeReceiver keeps an ungrouped set of observers and named groups of
 * observers, and that it notifies them on a connectivity broadcast or on a direct call. Each
 * observer made by observer() appends its own name to the shared updates list, so the list records
 * who was notified and in what order.
 */
package com.bokecc.sskt.base.common.network.OkhttpNet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> updates = new ArrayList<>();

    private Observer observer(String name) {
        return () -> updates.add(name);
    }

    @Test
    public void connectivityChangeUpdatesTheRegisteredObservers() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        // The receiver is registered for CONNECTIVITY_ACTION, so only the sendBroadcast below
        // reaches it, and it still needs the looper idle to run onReceive.
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.register(observer("a"));
        receiver.register("room", observer("b"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting drops the order between the ungrouped and the grouped notification, which this
        // test does not pin down.
        updates.sort(null);
        assertEquals("[a, b]", updates.toString());
    }

    @Test
    public void groupsAreNotifiedAndRemovedApart() {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        Observer a = observer("a");
        receiver.register(a);
        receiver.register(a);
        receiver.register("room", a);
        receiver.register("room", observer("b"));
        // Trace of the expected "[a, a, b]": registering a twice without a group leaves one entry,
        // so notifyObservers(null) adds one "a" and notifyObservers("room") adds "a" and "b"; the
        // last call adds nothing once both are removed.
        receiver.notifyObservers(null);
        receiver.notifyObservers("room");
        receiver.unregister(a);
        // The cast makes the compiler pick the unregister overload that takes an Object, so the
        // whole "room" group is removed.
        receiver.unregister((Object) "room");
        receiver.notifyObservers();
        assertEquals("[a, a, b]", updates.toString());
    }
}
