/*
 * Owns a fixed set of stubs and forwards lifecycle events to each of them in registration order.
 * The list drives dispatch, while the map gives typed access for getInstanceStub and getRiskStub.
 * LogTempStub and StorageStub are process-wide singletons shared by every MainStub; the others are
 * created per MainStub.
 */
package app.stub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainStub {
    private static final String TAG = "MainStub";

    private List<Stub> stubs;

    private Map<Class, Stub> stubsByType;

    private Context context;

    public MainStub() {
        stubsByType = new HashMap<Class, Stub>();
        stubs = new ArrayList<Stub>();
        LogUtils.d(TAG, TAG);

        // Order matters: LogStub's upload uses LogTempStub and StorageStub, which come first so
        // their onCreate runs before it; destroy uses the same forward order.
        stubs.add(0, LogTempStub.getInstance());
        stubsByType.put(LogTempStub.class, LogTempStub.getInstance());

        stubs.add(1, StorageStub.getInstance());
        stubsByType.put(StorageStub.class, StorageStub.getInstance());

        LogStub logStub = new LogStub();
        stubs.add(2, logStub);
        stubsByType.put(LogStub.class, logStub);

        InstanceStub instanceStub = new InstanceStub();
        stubs.add(3, instanceStub);
        stubsByType.put(InstanceStub.class, instanceStub);

        RiskStub riskStub = new RiskStub();
        stubs.add(4, riskStub);
        stubsByType.put(RiskStub.class, riskStub);
    }

    public void dispatchCreate(Context context) {
        LogUtils.d(TAG, "onCreate");
        // A null context skips every stub's onCreate and leaves the saved context unchanged.
        if (context != null) {
            this.context = context;
            for (Stub stub : stubs) {
                try {
                    // Each call is caught on its own so one stub's exception is logged and the
                    // rest still run.
                    stub.onCreate(this, context);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
    }

    public void dispatchDestroy() {
        LogUtils.d(TAG, "onDestroy");
        for (Stub stub : stubs) {
            try {
                stub.onDestroy();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public void dispatchStartUp(GPCConfigurationProvider configurationProvider) {
        LogUtils.d(TAG, "onStartUp");
        for (Stub stub : stubs) {
            try {
                stub.onStartUp(configurationProvider);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public InstanceStub getInstanceStub() {
        return (InstanceStub)stubsByType.get(InstanceStub.class);
    }

    public RiskStub getRiskStub() {
        return (RiskStub) stubsByType.get(RiskStub.class);
    }
}
