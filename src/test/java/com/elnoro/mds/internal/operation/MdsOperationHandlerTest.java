/*
 * Tests MdsOperationHandler's timeout and answer thread, and the builder's log-level gate, under
 * Robolectric. The first test registers a resource whose first call sleeps 800 ms, longer than the
 * 500 given to the handler. It sends two GETs and pumps the main looper until four events are
 * collected. The expected order shows the first request failing with a TimeoutException before the
 * second request starts, and the second answer arriving on the answers thread. The second test
 * builds Mds at INFO and checks through ShadowLog that a debug line is dropped while an info line
 * reaches the Komposti tag.
 */
package com.elnoro.mds.internal.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elnoro.mds.Logger;
import com.elnoro.mds.Mds;
import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;
import com.elnoro.mds.MdsResponse;
import com.elnoro.mds.MdsResponseListener;
import com.elnoro.mds.SDSInternalWrapper;
import com.elnoro.mds.internal.workqueue.WorkQueueImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import pl.fenlenor.host.SensorCore;

@RunWith(RobolectricTestRunner.class)
public class MdsOperationHandlerTest {

    /**
     * Callbacks arrive on the answers thread while the test thread reads the list, so it must
     * accept concurrent adds.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private MdsResponseListener listener(String name) {
        return new MdsResponseListener() {
            public void onSuccess(String data, MdsHeader header) {
                events.add(name + " " + data + " on " + Thread.currentThread().getName());
            }

            public void onError(MdsException error) {
                // Only the cause's class name is recorded, so a timed-out call shows as "first
                // TimeoutException".
                events.add(name + " " + error.getCause().getClass().getSimpleName());
            }
        };
    }

    @Test
    public void blockingQueueTimesOutUnansweredOperationAndAnswersOnResponseHandler() throws Exception {
        SensorCore.reset();
        HandlerThread answers = new HandlerThread("answers");
        answers.start();
        // Answers are posted to the answers looper, a started background thread. Listener
        // callbacks therefore run there, which is what the "on answers" suffix checks.
        MdsOperationHandler handler = new MdsOperationHandler(SDSInternalWrapper.INSTANCE, new Handler(answers.getLooper()),
                new WorkQueueImpl(), new WorkQueueImpl(), true, 500);
        handler.registerResource("selrozo://Slow", (method, uri, contract) -> {
            events.add("request");
            try {
                // On the first call the list holds only its own "request", so it sleeps 800 ms. On
                // the second call the list holds three events, so it returns at once.
                Thread.sleep(events.size() == 1 ? 800 : 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new MdsResponse(200, "{}");
        });
        handler.get("selrozo://Slow", "", listener("first"));
        handler.get("selrozo://Slow", "", listener("second"));
        long end = System.currentTimeMillis() + 5000;
        // Four events are expected. The 5 s cap ends the loop if they never come, and the
        // assertEquals below then shows what did arrive.
        while (events.size() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(List.of("request", "first " + TimeoutException.class.getSimpleName(), "request", "second {} on answers"), events);
    }

    @Test
    public void logLevelOfBuilderGatesKompostiLog() {
        // Building Mds is what applies the chosen level to Logger.
        Mds.builder().logLevel(Logger.LogLevel.INFO).build(RuntimeEnvironment.getApplication());
        Logger.d("Test", "hidden %d", 1);
        Logger.i("Test", "shown %d", 2);
        // Logger puts the tag in parentheses before the message, so Logger.i("Test", "shown %d",
        // 2) logs "(Test)shown 2".
        assertTrue(ShadowLog.getLogsForTag("Komposti").stream().anyMatch(log -> log.msg.equals("(Test)shown 2")));
        assertTrue(ShadowLog.getLogsForTag("Komposti").stream().noneMatch(log -> log.msg.contains("hidden")));
    }
}
