/*
 * Exercises the main stub's dispatch and the instance registry. The first test reads MainStub's
 * private stub list by reflection and checks its order. It then puts a stub that throws from every
 * callback at the front and checks that create, start-up and destroy still reach the later stubs.
 * The other two tests check that InstanceStub shares one object per class across registries until
 * onDestroy, and that initializing payment again lets the earlier payment be collected.
 */
package app.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StubsTest {

    @Test
    public void mainStubDispatchesInOrderAndSkipsAFailingStub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ModulesManager.init(context, new GPCConfiguration());
        MainStub main = new MainStub();
        Field field = MainStub.class.getDeclaredField("stubs");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Stub> stubs = (List<Stub>) field.get(main);
        List<Class<?>> order = new ArrayList<>();
        for (Stub stub : stubs) {
            order.add(stub.getClass());
        }
        assertEquals(List.of(LogTempStub.class, StorageStub.class, LogStub.class, InstanceStub.class, RiskStub.class), order);

        // Index 0 makes the throwing stub run first in each dispatch, so every assertion after a
        // dispatch shows the following stubs were still called.
        stubs.add(0, new Stub() {
            @Override
            public void onStartUp(GPCConfigurationProvider configurationProvider) {
                throw new IllegalStateException("start");
            }

            @Override
            public void onCreate(MainStub application, Context dynamicContext) {
                throw new IllegalStateException("create");
            }

            @Override
            public void onDestroy() {
                throw new IllegalStateException("destroy");
            }
        });
        main.dispatchCreate(context);
        main.dispatchStartUp(null);
        assertSame(main, main.getRiskStub().mainStub);
        StorageStub.getInstance().put("k", 42L);
        assertEquals(42L, StorageStub.getInstance().getLong("k"));
        // A key that was never stored reads as 0.
        assertEquals(0L, StorageStub.getInstance().getLong("absent"));
        main.dispatchDestroy();
        // Destroy clears the risk stub's reference to main.
        assertNull(main.getRiskStub().mainStub);
    }

    @Test
    public void instanceStubKeepsOneInstancePerClassUntilDestroyed() {
        InstanceStub registry = new InstanceStub();
        GPCRiskManagement first = registry.getRiskManagement();
        // A new InstanceStub returns the same object, so the cache is shared and not held per
        // registry.
        assertSame(first, new InstanceStub().getRiskManagement());
        registry.onDestroy();
        assertNull(registry.getInstance(GPCRiskManagement.class));
        // After onDestroy, a fresh instance is created on request.
        assertNotSame(first, registry.getRiskManagement());
    }

    @Test
    public void initPaymentAgainLetsTheEarlierPaymentGo() throws Exception {
        col game = TestGame.start();
        GPCSessionManager.sharedInstance().setCurrentSession(game, new GPCSession("20031", "access-20031", "gpc"));
        InstanceStub registry = col.m_mainStub.getInstanceStub();
        registry.initPayment(game, GPCSDKConstant.PaymentType.GOOGLE_PLAY, null);
        // Weak, so this reference alone does not keep the first payment alive.
        WeakReference<GPCPayment> first = new WeakReference<>(registry.getPayment());
        registry.initPayment(game, GPCSDKConstant.PaymentType.GOOGLE_PLAY, null);
        TestGame.idle();
        // Up to 50 rounds of a GC request and a 20 ms pause, about one second in all, since one
        // System.gc call need not collect.
        for (int i = 0; i < 50 && first.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(first.get());
    }
}
