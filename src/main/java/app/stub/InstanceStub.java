/*
 * Keeps one shared object per feature class, keyed by the runtime class name, and hands them out
 * through lazy getters. The map and list are static, so every InstanceStub shares them and
 * onDestroy empties them for all. Lazy getters create and register under the object's lock, either
 * directly or through getOrCreate, while getInstance and contains read without it. Payment is only
 * ever created by initPayment.
 */
package app.stub;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.norlaro.GPCNorlaRo;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.ingamereporting.GPCInGameReporting;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceStub implements Stub {

    private static final String TAG = "InstanceStub";

    /**
     * Class name to instance; the lookup that every getter ends with.
     */
    private static Map<String, Object> instances = new HashMap<String, Object>();

    /**
     * Registration order of the instances; registerNamed keeps it in step with the map so a
     * replaced object is dropped from it.
     */
    private static List<Object> instanceList = new ArrayList<Object>();

    private Context context;

    private static boolean created = false;

    /**
     * Builds through the public no-argument constructor only when nothing is registered under
     * clz's name; if reflection fails the error is logged and the null from getInstance is
     * returned.
     */
    public synchronized <T> T getOrCreate(Class<T> clz) {
        if (!contains(clz)) {
            try {
                register(clz.newInstance());
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "", e);
            } catch (InstantiationException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return getInstance(clz);
    }

    /**
     * Unchecked cast of the name lookup; the caller's T decides the type, and null comes back when
     * nothing is registered.
     */
    public <T> T getInstance(Class clz) {
        return (T) instances.get(clz.getName());
    }

    public synchronized GPCExperimentalEventCollection getExperimentalEventCollection() {
        if (!contains(GPCExperimentalEventCollection.class)) {
            register(new GPCExperimentalEventCollection());
        }
        return getInstance(GPCExperimentalEventCollection.class);
    }

    public boolean contains(Class clz) {
        return containsName(clz.getName());
    }

    public GPCInGameReporting getInGameReporting() {
        return getOrCreate(GPCInGameReporting.class);
    }

    public GPCIncidentCollector getIncidentCollector() {
        return getOrCreate(GPCIncidentCollector.class);
    }

    /**
     * Uses the context saved in onCreate, so a call before onCreate builds GPCLogin with a null
     * context.
     */
    public synchronized GPCLogin getLogin() {
        if (!contains(GPCLogin.class)) {
            register(new GPCLogin(context));
        }
        return getInstance(GPCLogin.class);
    }

    /**
     * Only reads; returns null until initPayment has registered a GPCPayment.
     */
    public GPCPayment getPayment() {
        return getInstance(GPCPayment.class);
    }

    public synchronized GPCStorage getStorage() {
        if (!contains(GPCStorage.class)) {
            register(new GPCStorage());
        }
        return getInstance(GPCStorage.class);
    }

    public GPCRiskManagement getRiskManagement() {
        return getOrCreate(GPCRiskManagement.class);
    }

    public GPCTranslator getTranslator() {
        return getOrCreate(GPCTranslator.class);
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        // Apart from this early return, onCreate only saves the context that getLogin later hands
        // to GPCLogin.
        if (created) {
            LogUtils.d(TAG, "already created.");
            return;
        }
        this.context = context;
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {

    }

    @Override
    public void onDestroy() {
        // Clears the static registry, so earlier instances are no longer returned and the next
        // getter call builds fresh ones.
        instances.clear();
        instanceList.clear();
        created = false;
    }

    public boolean containsName(String name) {
        return instances.containsKey(name);
    }

    public synchronized GPCEventCollection getEventCollection() {
        if (!contains(GPCEventCollection.class)) {
            register(new GPCEventCollection());
        }
        return getInstance(GPCEventCollection.class);
    }

    private static void remove(Object instance) {
        instances.remove(instance.getClass().getName());
        instanceList.remove(instance);
    }

    public GPCCompliance getCompliance() {
        return getOrCreate(GPCCompliance.class);
    }


    /**
     * Keys by the runtime class, so a subclass instance is stored under its own name and a lookup
     * by the base class misses it.
     */
    private static void register(Object instance) {
        registerNamed(instance.getClass().getName(), instance);
    }

    /**
     * A second instance under the same name replaces the map entry and the first one's list entry.
     */
    private static void registerNamed(String name, Object instance) {
        // On a first registration put returns null and nothing is removed, so the list just gains
        // the new object.
        Object replaced = instances.put(name, instance);
        instanceList.remove(replaced);
        instanceList.add(instance);
    }

    public synchronized GPCAccountManagementGuideline getAccountManagementGuideline() {
        if (!contains(GPCAccountManagementGuideline.class)) {

            // getLogin locks the same object, which is allowed because the lock is reentrant; the
            // guideline is built with whichever GPCLogin is registered.
            register(new GPCAccountManagementGuideline(getLogin()));
        }

        return getInstance(GPCAccountManagementGuideline.class);
    }

    /**
     * platformExtra is used only when the instance is first built; later calls return the existing
     * one and ignore the argument.
     */
    public synchronized GPCNorlaRo getNorlaRo(String platformExtra) {
        if (!contains(GPCNorlaRo.class)) {
            register(new GPCNorlaRo(platformExtra));
        }

        return getInstance(GPCNorlaRo.class);
    }

    /**
     * As with getNorlaRo, status only matters on the first call.
     */
    public synchronized GPCAppRating getAppRating(GPCAppRatingStatus status) {
        if (!contains(GPCAppRating.class)) {
            register(new GPCAppRating(status));
        }
        return getInstance(GPCAppRating.class);
    }

    /**
     * Each call builds and registers a new GPCPayment, replacing any earlier one, and registers it
     * before initialize so getPayment already returns it while the listener runs.
     */
    public void initPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, GPCPayment.GPCPurchaseListener listener) {
        GPCPayment payment = new GPCPayment(activity, paymentType);
        InstanceStub.register(payment);
        payment.initialize(listener);
    }
}
