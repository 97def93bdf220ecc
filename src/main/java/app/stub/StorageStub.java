package app.stub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.util.LocalStorage;

/**
 * Process-wide singleton: values the stubs keep across restarts (e.g. LogStub's last upload time).
 */
public class StorageStub extends BaseStub {

    private static StorageStub instance;

    private LocalStorage storage;

    public static synchronized StorageStub getInstance() {
        if (instance == null) {
            instance = new StorageStub();
        }
        return instance;
    }

    private StorageStub() {

    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        storage = new LocalStorage(context, "stub_storage");
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {

    }

    /**
     * 0 when the key is absent.
     */
    public long getLong(String key) {
        return storage.readLong(key);
    }

    /**
     * A Long is kept as a number, anything else as its text.
     */
    public void put(String key, Object value) {
        if (value instanceof Long) {
            storage.writeLong(key, (Long) value);
        } else {
            storage.writeString(key, String.valueOf(value));
        }
    }
}
