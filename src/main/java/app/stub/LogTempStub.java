/*
 * Lazily created singleton stub that supplies the temporary directory LogStub copies logs into and
 * deletes, and tracks a created flag through its lifecycle.
 */
package app.stub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.utils.modules.ModulesManager;

public class LogTempStub extends BaseStub {

    private boolean created = false;

    private static LogTempStub instance;

    public static synchronized LogTempStub getInstance() {
        if (instance == null) {
            instance = new LogTempStub();
        }
        return instance;
    }

    private LogTempStub() {

    }

    /**
     * Derived on each call from the path module's temp directory, so it follows changes there; the
     * folder itself is not created here.
     */
    public String getLogTempDir() {
        return ModulesManager.pathModule().getTempDir() + "/kunfu-log-temp";
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        if (!created) {
            created = true;
        }
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {

    }

    @Override
    public void onDestroy() {
        created = false;
    }
}
