/*
 * Tests resources registered on the app side with no device connected. The first test registers a
 * counter, reads it with GET, subscribes to it, pushes a local notification and then unregisters
 * it. The second test checks that a byte body reaches the listener as Base64 under ByteStream.
 */
package com.elnoro.mds;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MdsResourceTest extends MdsTestBase {

    @Test
    public void localResourceAnswersNotifiesAndGoes() {
        List<String> requests = new CopyOnWriteArrayList<>();
        mds.registerResource("selrozo://App/Counter", (method, uri, contract) -> {
            requests.add(method + " " + uri + " " + contract);
            return new MdsResponse(200, "{\"Value\":7}");
        });
        mds.get("selrozo://App/Counter", "{\"a\":1}", responseListener());
        waitFor(() -> events.contains("200 {\"Value\":7}"));
        assertEquals("GET selrozo://App/Counter {\"a\":1}", requests.get(0));
        List<String> notifications = new CopyOnWriteArrayList<>();
        mds.subscribe(Mds.URI_EVENTLISTENER, "{\"Uri\": \"App/Counter\"}", new MdsNotificationListener() {
            public void onNotification(String data) {
                notifications.add(data);
            }

            public void onError(MdsException error) {
            }
        });
        // The subscribe reaches the resource as its second request. Waiting for it makes sure the
        // subscription exists before notifications are sent.
        waitFor(() -> requests.size() == 2);
        // Resent on each poll, because a notification sent before the subscribe answer has
        // recorded its location finds no match.
        waitFor(() -> {
            mds.sendNotification("App/Counter", "{\"Value\":8}", null);
            return !notifications.isEmpty();
        });
        assertEquals("{\"Value\":8}", notifications.get(0));
        mds.unregisterResource("selrozo://App/Counter");
        // Polled because unregistering is queued, so the GET gets 404 only after the queued
        // unregister has run.
        waitFor(() -> {
            mds.get("selrozo://App/Counter", "", responseListener());
            return events.contains("error 404");
        });
    }

    @Test
    public void binaryBodyAnswersAsBase64InJson() throws Exception {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        mds.registerResource("selrozo://App/Bytes", (method, uri, contract) -> new MdsResponse(200, bytes));
        mds.get("selrozo://App/Bytes", "", responseListener());
        waitFor(() -> !events.isEmpty());
        assertEquals(Base64.getEncoder().encodeToString(bytes),
                new JSONObject(events.get(0).substring(4)).getString("ByteStream"));
    }
}
