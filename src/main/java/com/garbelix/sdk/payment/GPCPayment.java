/*
 * Fronts one payment flow for the game. The constructors find an item cache, build a GPCNewPayment
 * around it, and then pay, subscribeTo, fraudPay, onActivityResult and the user and game id
 * accessors log and delegate to that flow. initialize wraps the game's GPCPurchaseListener in the
 * flow's state listener, so purchase outcomes reach the game through that wrapper, and exceptions
 * thrown by game code are logged instead of thrown back into the flow. Item loading goes through a
 * separate GPCPaymentItemsLoadingManager that shares the same cache; loadItems creates it lazily
 * and rebuilds it only when the user id changes.
 */
package com.garbelix.sdk.payment;

import paysdk.core.payment.flow.cache.items.PaymentItemsCache;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
* 本类定义了支付系统的外观接口，
* 如果想使用第三方支付服务类型那么必须先初始化对象,
* 支付结果会被调用方用监听器返回
* **/
public class GPCPayment implements IGPCPayment {

    private static final String TAG = "GPCPayment";

    /**
     * Built by loadItems once it runs with a non-empty user id, and replaced when that id changes.
     * While it is still null, getPurchaseLimit reports no limitation.
     */
    public GPCPaymentItemsLoadingManager itemsLoadingManager;

    /**
     * Holds the user id the current loading manager was built for. Because it starts empty and
     * loadItems rejects empty ids, the first accepted id always differs and triggers creation.
     */
    public String lastUserId = "";

    /**
     * Read only when a loading manager is created, so a change applies only to managers built
     * afterwards; loadItems builds one only on a user id change.
     */
    public boolean thirdPlatformPrice = true;

    /**
     * The flow and every loading manager created here receive this same cache object.
     */
    public PaymentItemsCache paymentItemsCache;

    public GPCNewPayment newPayment;

    public Activity activity;

    public PaymentType paymentType;

    /**
     * 创建一个第三方支付系统
     *
     * @param activity       Activity
     * @param paymentType    PaymentType
     * @param gameId         String
     * @param userId         String
     */
    public GPCPayment(Activity activity, PaymentType paymentType, String gameId, String userId) {
        this.activity = activity;

        this.paymentType = paymentType;

        LogUtils.i( TAG, "paymentType:"+ paymentType);
        LogUtils.i( TAG, "gameId:"+ gameId);
        LogUtils.i( TAG, "userId:"+ userId);

        // Prefers the cache held by the payment module for this payment type, reached through the
        // dynamic module. Either module may be absent, in which case the fallback below creates a
        // fresh cache owned by this instance.
        DynamicModule dynamicModule = ModulesManager.module(DynamicModule.class);
        if (dynamicModule != null) {
            PaymentModule paymentModule = dynamicModule.module(PaymentModule.class);

            if (paymentModule != null) {
                this.paymentItemsCache = paymentModule.getPaymentItemsCacheManager(paymentType);
            }
        }

        if (paymentItemsCache == null) {
            LogUtils.w( TAG, "paymentModule is null.");
            paymentItemsCache = new PaymentItemsCache();
        }

        // The flow is created only after the fallback above. Otherwise, when no module is present,
        // it would receive a null cache.
        newPayment = new GPCNewPayment(activity, paymentType, gameId, userId, paymentItemsCache);

        PaymentConfiguration.initialize();

    }

    /**
     * 创建一个使用其他支付系统
     *
     * @param activity       Activity
     * @param paymentType    PaymentType
     */
    public GPCPayment(Activity activity, PaymentType paymentType) {
        // Reads the game id from the global configuration and the user id from the current session
        // once, at construction.
        this(activity,
                paymentType,
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    /**
     * 创建一个使用谷歌支付系统
     *
     * @param context Activity
     * @param gameId  String
     * @param iGXID   String
     */
    public GPCPayment(Activity context, String gameId, String iGXID) {
        // Fixes the payment type to Google Play and passes iGXID on as the user id.
        this(context,
                PaymentType.GOOGLE_PLAY,
                gameId,
                iGXID);
    }

    /**
     * 创建一个使用谷歌支付系统
     *
     * @param context Activity
     */
    public GPCPayment(Activity context) {
        // Combines the two defaults above: Google Play as the payment type, with game and user ids
        // read from configuration and session.
        this(context,
                PaymentType.GOOGLE_PLAY,
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    public void setGameSupportMultipleRoles(boolean gameSupportMultipleRoles) {
        newPayment.setGameSupportMultipleRoles(gameSupportMultipleRoles);
    }

    /**
     * 设置商品项目的默认价格标签文本
     *
     * @param text String
     */
    public void setGameItemDefaultPriceTagText(String text) {
        LogUtils.i( TAG, "setGameItemDefaultPriceTagText:"+ text);
        PaymentConfiguration.sharedInstance().setGameItemDefaultPriceTagText(text);
    }

    /**
     * 设置是否从第三方平台获取价格
     *
     * @param getThirdPlatormPrice boolean
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatormPrice) {
        this.thirdPlatformPrice = getThirdPlatormPrice;
    }

    /**
     * 重新交付监听方法
     *
     * @param redeliveryListener GPCPurchaseRedeliveryListener
     */
    public void setRedeliveryListener(GPCPurchaseRedeliveryListener redeliveryListener) {
        LogUtils.i( TAG, "setRedeliveryListener:"+redeliveryListener);
        newPayment.setRedeliveryListener(redeliveryListener);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setUserID(String inUserID) {
        // The flow's user id is what loadItems reads, so setting a new id here makes the next
        // loadItems call rebuild the loading manager.
        newPayment.setUserId(inUserID);
    }

    @Override
    public String getUserID() {
        return newPayment.getUserId();
    }

    @Override
    public void setGameId(String gameId) {
        newPayment.setGameId(gameId);
    }

    @Override
    public String getGameId() {
        return newPayment.getGameId();
    }

    @Override
    public PaymentType getPaymentType() {
        return newPayment.getPaymentType();
    }

    /**
     * destroy
     */
    @Override
    public void destroy() {
        LogUtils.i( TAG, "destroy");
        // newPayment is set by every constructor. itemsLoadingManager exists only once loadItems
        // has run for a non-empty user id.
        if (newPayment != null) {
            newPayment.destroy();
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
    }


    /**
     * 创建itemsLoadingManager
     *
     * @param loadItemsLimit   int
     * @param iGXID            String
     * @param channelName      String
     * @param needLoadGameCode List
     * @return GPCPaymentItemsLoadingManager
     */
    public GPCPaymentItemsLoadingManager createItemsLoadingManager(int loadItemsLimit, String iGXID, String channelName, List<String> needLoadGameCode) {

        // Builds a manager from this instance's activity, payment type, price-source flag and
        // shared cache. The result is not stored here; loadItems assigns it itself.
        return new GPCPaymentItemsLoadingManager(
                loadItemsLimit,
                activity,
                paymentType,
                iGXID,
                channelName,
                thirdPlatformPrice,
                needLoadGameCode,
                paymentItemsCache
        );
    }

    /**
     * 检查购买限制
     *
     * @return int
     */
    public int getPurchaseLimit() {
        // With no loading manager yet, returns the no-limitation value instead of querying one.
        if (itemsLoadingManager == null) {

            return GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

        } else {

            return itemsLoadingManager.getPurchaseLimit();

        }
    }


    /**
     * 检查是否可以进行支付操作
     *
     * @return boolean
     */
    @Override
    public boolean isAvailable() {
        return newPayment.isAvailable();
    }

    @Override
    public void initialize(final GPCPurchaseListener listener) {
        LogUtils.i( TAG, "initialize");
        // Installs an adapter on the flow. Each callback logs the event, then forwards it to the
        // game's listener inside try/catch, so an exception from game code is logged rather than
        // thrown back into the payment flow.
        newPayment.setPurchaseStateListener(new IGPCPurchaseStateListener() {

            @Override
            public void onGPCPurchaseStartingFinished(GPCException e, GPCGameItem newGameItem, GPCSubscriptionPayload payload) {
                LogUtils.i( TAG, "PurchaseStartingFinished:"+(e == null ? null : e.getCode()));
                try {
                    listener.onGPCPurchaseStartingFinished(e, newGameItem, payload);
                } catch (Exception error) {
                    LogUtils.e( TAG, "onGPCPurchaseStartingFinished, game side error!", error);
                }
            }

            @Override
            public void onGPCPurchasePreparingFinished(GPCException e) {
                LogUtils.i( TAG, "PurchasePreparingFinished:"+(e == null ? null : e.getCode()));
                try {
                    listener.onGPCPurchasePreparingFinished(e);
                } catch (Exception error) {
                    LogUtils.e( TAG, "onGPCPurchasePreparingFinished, game side error!", error);
                }
            }

            @Override
            public void onGPCPurchaseFinished(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult) {
                // error is dereferenced for logging outside the try, so this path expects the flow
                // to pass a non-null error. purchase and gatewayResult may be null and are only
                // logged as such.
                LogUtils.i( TAG, "PurchaseFinished:"+error.getCode());
                if (purchase != null) {
                    LogUtils.i( TAG, "PaymentClientPurchase:"+purchase.toString());
                } else {
                    LogUtils.i( TAG, "PaymentClientPurchase is null.");
                }
                if (gatewayResult != null) {
                    LogUtils.i( TAG, "PaymentGatewayResult:"+gatewayResult.getUserId());
                } else {
                    LogUtils.i( TAG, "PaymentGatewayResult is null.");
                }
                try {
                    listener.onGPCPurchaseFinished(error, purchase, gatewayResult);
                } catch (Exception err) {
                    LogUtils.e( TAG, "onGPCPurchaseFinished, game side error!",err);
                }
            }

            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String productId) {
                LogUtils.i( TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
                try {
                    listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(e, productId);
                } catch (Exception error) {
                    LogUtils.e( TAG, "OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem, game side error!", error);
                }
            }

            @Override
            public void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType type, GPCPaymentClientPurchase paymentClientPurchase) {
                // As in onGPCPurchaseFinished, e is dereferenced outside the try. type and the
                // purchase may be null and are only logged as such.
                LogUtils.i( TAG, "PurchaseFailed:"+e.getCode());
                if (type != null) {
                    LogUtils.i( TAG, "PurchaseFailureType:"+ type.name());
                } else {
                    LogUtils.i( TAG, "PurchaseFailureType is null.");
                }
                if (paymentClientPurchase != null) {
                    LogUtils.i( TAG, "PaymentClientPurchase:"+paymentClientPurchase.toString());
                } else {
                    LogUtils.i( TAG, "PaymentClientPurchase is null.");
                }
                try {
                    listener.onGPCPurchaseFailed(e, type, paymentClientPurchase);
                } catch (Exception error) {
                    LogUtils.e( TAG, "onGPCPurchaseFailed, game side error!", error);
                }
            }

            @Override
            public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase paymentClientPurchase) {
                // Only logs. GPCPurchaseListener has no matching method, so this event never
                // reaches the game's listener.
                LogUtils.i( TAG, "PurchaseSuccessFromPlatfrom");
                if (paymentClientPurchase != null) {
                    LogUtils.i( TAG, "PaymentClientPurchase:"+paymentClientPurchase.toString());
                } else {
                    LogUtils.i( TAG, "PaymentClientPurchase is null.");
                }
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem recurringGameItem, GPCGameItem oldGameItem, GPCSubscriptionPayload newSubscriptionPayload) {
                LogUtils.i( TAG, "SubscriptionShouldMakeRecurringPaymentsInstead");
                // getId is called on recurringGameItem before the null check, so the item itself
                // must be non-null; only a null id is handled.
                if (recurringGameItem.getId() != null) {
                    LogUtils.i( TAG, "gameItem:" +recurringGameItem.getId() + "," + recurringGameItem.getTitle());
                } else {
                    LogUtils.i( TAG, "gameItem is null.");
                }
                try {
                    listener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(recurringGameItem, oldGameItem, newSubscriptionPayload);
                } catch (Exception error) {
                    LogUtils.e( TAG, "onGPCSubscriptionShouldMakeRecurringPaymentsInstead, game side error!",error);
                }
            }

        });
    }


    /**
     * 充值调用
     *
     * @param itemId  String
     * @param payload GPCPaymentPayload
     */
    @Override
    public void pay(final String itemId, final GPCPaymentPayload payload) {
        // payload.toString() runs before delegation, so a null payload throws here rather than
        // reaching the flow; subscribeTo and subscribeToDeprecated behave the same way.
        LogUtils.i( TAG, "pay :"+ itemId  +", "+ payload.toString());
        newPayment.pay(
                itemId,
                payload
        );
    }

    @Override
    public void subscribeTo(final String itemId, final GPCPaymentPayload payload) {
        LogUtils.i( TAG, "subscribeTo :"+ itemId +", "+ payload.toString());
        newPayment.subscribeTo(
                itemId,
                payload
        );
    }

    @Override
    public void fraudPay(final String itemId, String purchaseToken, final GPCPaymentPayload payload) {
        // Only the token is logged, not the payload, so a null payload is passed to the flow
        // unchecked.
        LogUtils.i( TAG, "fraudPay :"+ itemId +", "+ purchaseToken);
        newPayment.fraudPay(itemId, purchaseToken, payload);
    }

    /**
     * 处理Activity转移的过程结果
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     * @return boolean
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i( TAG, "onActivityResult :"+ requestCode +", "+ resultCode);
        // Hands the flow's boolean straight back to the caller.
        return newPayment.onActivityResult(
                requestCode,
                resultCode,
                data);
    }


    /**
     * @param itemId  String
     * @param payload GPCPaymentPayload
     */
    @Override
    public void subscribeToDeprecated(final String itemId, final GPCPaymentPayload payload) {
        LogUtils.i( TAG, "subscribeToDeprecated :"+ itemId  +", "+ payload.toString());
        newPayment.subscribeToDeprecated(itemId, payload);
    }

    /**
     * * Load items to game side.
     *
     * @param listener GPCPaymentItemsListener
     * @return boolean
     */
    public boolean loadItems(final GPCPaymentItemsListener listener) {
        // Loads with an empty game code list and lets the next overload choose the channel from
        // the payment type.
        return loadItems(new ArrayList<String>(), listener);
    }

    /**
     * same with loadItems()
     *
     * @param listener GPCPaymentItemsListener
     * @param needLoadGameCode List
     * @return boolean
     */
    public boolean loadItems(final List<String> needLoadGameCode, final GPCPaymentItemsListener listener) {

        LogUtils.i( TAG, "loadItems:"+ paymentType.getName());

        // The channel is "samsung" only for PaymentType.SAMSUNG; every other type, Google Play
        // included, loads from "android".
        if (paymentType == PaymentType.SAMSUNG) return loadItems("samsung", needLoadGameCode, listener);
        return loadItems("android", needLoadGameCode, listener);

    }

    public boolean loadItems(final String channelName, final GPCPaymentItemsListener listener) {
        // Passes a null game code list, unlike the listener-only overload, which passes an empty
        // one. The list matters only when a new manager is built.
        return loadItems(channelName, null, listener);
    }

    public boolean loadItems(final String channelName, List<String> needLoadGameCode, final GPCPaymentItemsListener listener) {
        LogUtils.i( TAG, "loadItems channelName:"+ channelName);
        String iGXID = this.getUserID();

        // Without a user id the load is refused. The listener is called before this method
        // returns, with the error and null items, and the method returns false.
        if (TextUtils.isEmpty(iGXID)) {
            GPCException
                    error =
                    GPCExceptionUtils.instantiatedException(
                            "120105",
                            "10");
            listener.onPaymentItemsLoadFinished(error, null);
            LogUtils.e( TAG, "IGXID is null, login yet?");
            return false;
        }
        LogUtils.d( TAG, "prevIGXId:"+lastUserId);
        LogUtils.d( TAG, "IGXID:"+ iGXID);
        // channelName and needLoadGameCode take effect only in this branch, so a call for the same
        // user reuses the existing manager whatever it passes. Example: loadItems("android", ...)
        // for user A builds a manager; a later loadItems("samsung", ...) for A reuses that android
        // manager; a call for user B destroys it and builds a new one for B.
        if (!lastUserId.equals(iGXID)) {
            lastUserId = iGXID;
            if (itemsLoadingManager != null) {
                itemsLoadingManager.destroy();
            }
            // The page size is read from the global configuration when the manager is built and
            // becomes its load limit.
            int pageSize = GPCConfigurationManager.sharedInstance().configuration().getIapItemsPageSize();
            LogUtils.d( TAG, "IapItemsPageSize:"+ pageSize);
            itemsLoadingManager = createItemsLoadingManager(pageSize, iGXID, channelName, needLoadGameCode);
        }
        // itemsLoadingManager is non-null here, because the first accepted user id always differs
        // from the initial empty lastUserId. The return value and the listener callbacks come from
        // the manager.
        return itemsLoadingManager.loadItems(listener);
    }

    /**
     * Names the stage in which a purchase failed. The adapter in initialize forwards it to the
     * game through onGPCPurchaseFailed.
     */
    public enum GPCPurchaseFailureType {
        /**
         * 初始化过程出现异常
         */
        IAB_SETUP,
        /**
         * 购买过程出现异常
         */
        IAB_PURCHASE,
        /**
         * 支付系统验证出现异常
         */
        GPC_GATEWAY,

        IAB_CANCELED,
    }

    /**
     * 请注意：支付结果请以此监听器的回调信息为准
     */
    public interface GPCPurchaseListener {
        /**
         * 充值流程开始完成回调
         *
         * @param error            GPCException 错误异常，当有值的时候则表示错误，
         *                         反之，没有则表示成功。请注意，这个complement结果跟支付结果无关
         *                         仅仅只是充值流程先前的准备工作的结果
         * @param newGameItem      GPCGameItem 当StartingFinished出现异常的时候对应的充值ID对应的充值项目或null
         * @param newSubscribeToID GPCSubscriptionPayload 当StartingFinished出现异常的时候对应的订阅信息或null
         *                         From this complement you can get the first error cause.
         */
        void onGPCPurchaseStartingFinished(GPCException error, GPCGameItem newGameItem, GPCSubscriptionPayload newSubscribeToID);

        /**
         * 支付开始前的准备工作
         *
         * @param error GPCException 错误异常，当有值的时候则表示错误，
         *              反之，没有则表示成功。请注意，这个complement结果跟支付结果无关
         *              仅仅只是充值流程先前的准备工作的结果,
         *              From this complement you can get where the error occurred.
         */
        void onGPCPurchasePreparingFinished(GPCException error);

        /**
         * 支付完成回调
         *
         * @param error         GPCException
         * @param purchase      GPCPaymentClientPurchase
         * @param gatewayResult GPCPaymentGatewayResult
         */

        void onGPCPurchaseFinished(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);

        /**
         * 购买过程报错
         *
         * @param error     GPCException
         * @param type      GPCPurchaseFailureType
         * @param purchase GPCPaymentClientPurchase
         */
        void onGPCPurchaseFailed(GPCException error, GPCPurchaseFailureType type, GPCPaymentClientPurchase purchase);

        /**
         * When a purchase fails due to there is another pending order of the same item,
         * the function will be called and the game client need check the pending order.
         *
         * @param error     GPCException
         * @param productId String
         */
        void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException error, String productId);

        /**
         * 当一个订阅即将使用recurringGameItem付款的时候，且说明不应该再使用oldGameItem付款操作
         * 则会回调这个方法
         * Function will be call when subscription should make recurring payments instead old,
         * now should pay by new recurringGameItem
         *
         * @param recurringGameItem         GPCGameItem
         * @param oldGameItem               GPCGameItem
         * @param newSubscribeToID GPCSubscriptionPayload
         */
        void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem recurringGameItem, GPCGameItem oldGameItem, GPCSubscriptionPayload newSubscribeToID);

    }


    /**
     * 来自第三方平台物品列表的支付系统
     */
    public interface GPCPaymentItemsListener extends IGPCLoadItemsListener {

    }
}
