/*
 * Tests core utilities against a freshly initialized ModulesManager: the notification center, the
 * QA log adapter, the time-consuming collector, Profiling parsing and the ObscureUtils key lookup.
 * The notification tests cover a duplicate observer, removal, and an observer that removes itself
 * during delivery. The log test swaps in only a QA adapter and checks which tags get through and
 * the shape of their lines.
 */
package com.garbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.TimeConsumingCollectorModule;
import com.garbelix.sdk.utils.modules.log.bean.Profiling;
import com.garbelix.util.LogUtils;
import com.garbelix.util.ObscureUtils;
import com.garbelix.util.log.adapter.GPCQALogAdapter;
import com.garbelix.util.log.format.GPCQALogFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before each test, so every test sees modules initialized with a default
        // configuration.
        ModulesManager.init(context, new GPCConfiguration());
    }

    @Test
    public void notificationCenterDeliversToObserversUntilRemoved() {
        final List<Object> received = new ArrayList<>();
        GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                received.add(notification.getObject());
            }
        };
        GPCNotificationCenter center = ModulesManager.notificationCenter();
        center.addObserver("core_test", observer);
        // The observer is added twice, yet only one "u1" arrives, so a repeated add does not
        // double delivery.
        center.addObserver("core_test", observer);
        center.postNotification(new GPCNotification("core_test", "u1"));
        center.removeObserver("core_test", observer);
        // Posted after removal, so it must not arrive.
        center.postNotification(new GPCNotification("core_test", "u2"));
        assertEquals(List.of("u1"), received);
    }

    @Test
    public void observerRemovingItselfLetsTheNextOneReceive() {
        final List<Object> received = new ArrayList<>();
        final GPCNotificationCenter center = ModulesManager.notificationCenter();
        center.addObserver("core_test_self", new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                // Removing itself while the post is being delivered must not make the next
                // observer miss the same notification.
                center.removeObserver("core_test_self", this);
            }
        });
        center.addObserver("core_test_self", notification -> received.add(notification.getObject()));
        center.postNotification(new GPCNotification("core_test_self", "u1"));
        assertEquals(List.of("u1"), received);
    }

    @Test
    public void qaLogAdapterHandsOnlyQaTagsFormatted() {
        final List<String> lines = new ArrayList<>();
        GPCQALogAdapter.Companion.setGPCLogListener(new GPCQALogAdapter.GPCLogListener() {
            @Override
            public void onLog(String logType, String message) {
                lines.add(logType + "|" + message);
            }
        });
        // Clearing first leaves the QA adapter as the only output.
        LogUtils.clearLogAdapters();
        LogUtils.addLogAdapter(new GPCQALogAdapter(new GPCQALogFormat()));
        LogUtils.logPay("paid");
        // A tag that is not a QA tag is dropped.
        LogUtils.d("Other", "not for QA");
        // The throwable is appended after the message as ":class name: message".
        LogUtils.e("_HTTP_", "failed", new IllegalStateException("boom"));
        // Disabled logging drops even a QA tag; logging is enabled again so later tests still log.
        LogUtils.setEnabel(false);
        LogUtils.logFlow("Login", "silenced");
        LogUtils.setEnabel(true);
        LogUtils.clearLogAdapters();

        assertEquals(2, lines.size());
        // Expected shape: the type, "|", a timestamp in yyyy/MM/dd HH:mm:ss.SSS form, then "
        // [_PAY_]:paid".
        assertTrue(lines.get(0), lines.get(0).matches("_PAY_\\|\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[_PAY_]:paid"));
        assertTrue(lines.get(1), lines.get(1).contains(" [_HTTP_]:failed:java.lang.IllegalStateException: boom"));
    }

    @Test
    public void timeConsumingCollectorMeasuresStartedSessions() throws InterruptedException {
        TimeConsumingCollectorModule timing = ModulesManager.module(TimeConsumingCollectorModule.class);
        // Stopping a session that was never started answers -1.
        assertEquals(-1, timing.stop("never"));
        timing.step("login", "request");
        Thread.sleep(5);
        // The result is at least the 5 ms slept, so the reported span runs from the step call.
        assertTrue(timing.stop("login") >= 5);
    }

    @Test
    public void profilingParsesFlowLogAndRemoteApi() {
        Profiling profiling = Profiling.parseFromJson(
                "{\"profiling\":{\"flow_log\":{\"off\":1,\"vips\":[\"u1\",\"u2\"]},\"remote_api\":{\"filter\":2}}}");
        assertFalse(profiling.getFlowLog().isOpen());
        assertEquals(List.of("u1", "u2"), profiling.getFlowLog().getVips());
        assertTrue(profiling.getRemoteApi().isOpen());
        assertTrue(profiling.getRemoteApi().isValidResponseCode(204));
        assertFalse(profiling.getRemoteApi().isValidResponseCode(200));
        assertFalse(profiling.getRemoteApi().isValidResponseCode(500));

        // An empty input still yields defaults: an open flow log and a remote API that accepts
        // 404.
        Profiling empty = Profiling.parseFromJson("");
        assertTrue(empty.getFlowLog().isOpen());
        assertTrue(empty.getRemoteApi().isValidResponseCode(404));
    }

    @Test
    public void obscureKeyIsNotMadeFromTheAlias() {
        Key key = ObscureUtils.getKey("obscure_key_1234");
        // Passes when no key exists for the alias, or when the key's bytes differ from the alias
        // text.
        assertTrue(key == null || !Arrays.equals("obscure_key_1234".getBytes(), key.getEncoded()));
    }
}
