/*
 * Subscribes to a device's IMU stream and checks three things. Notifications arrive, with the
 * first one carrying the expected acceleration sample. The subscribe answer is 200 with body {}.
 * No more notifications arrive once unsubscribe has had time to take effect.
 */
package com.elnoro.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MdsSubscribeTest extends MdsTestBase {

    @Test
    public void notifiesUntilUnsubscribe() throws Exception {
        connect();
        List<String> notifications = new CopyOnWriteArrayList<>();
        MdsSubscription subscription = mds.subscribe(Mds.URI_EVENTLISTENER, "{\"Uri\": \"S1/Meas/IMU9/104\"}", new MdsNotificationListener() {
            public void onNotification(String data) {
                notifications.add(data);
            }

            public void onError(MdsException error) {
                notifications.add("error");
            }
        }, responseListener());
        waitFor(() -> notifications.size() >= 3 && events.contains("200 {}"));
        assertTrue(notifications.get(0).contains("\"ArrayAcc\":[{\"x\":1,\"y\":2,\"z\":3}"));
        subscription.unsubscribe();
        // The first pause lets notifications already in flight land. After it, the count must hold
        // steady through the second pause.
        Thread.sleep(300);
        int count = notifications.size();
        Thread.sleep(500);
        assertEquals(count, notifications.size());
    }
}
