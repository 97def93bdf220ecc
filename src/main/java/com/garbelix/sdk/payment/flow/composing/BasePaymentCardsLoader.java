/*
 * Loads a game's purchasable item cards for a user and channel and turns the payment service's
 * catalog callbacks into a Result of subscription items, in-app items and a purchase limit.
 * Subclasses implement loadItems, and createResultListener builds the service-side listener that
 * such a load can pass to the service. That listener sends a fresh catalog to
 * onPaymentCardsLoaded, a cached one to onPaymentCardsLoadedWithCache, and failures, sorted by
 * numeric error code, to onPaymentCardsLoaded with a wrapped exception and a null result.
 */
package com.garbelix.sdk.payment.flow.composing;

import app.payment.subscription.GameItemCatalog;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;

public abstract class BasePaymentCardsLoader {

    private static final String logTag = "BasePaymentCardsLoader";

    public String userId;
    public String channelName;

    /**
     * Obtained from the factory for each loader as it is built, before the constructor body runs.
     */
    public PaymentService paymentService = PaymentFactory.getPaymentService();

    public BasePaymentCardsLoader(String userId, String channelName) {
        this.userId = userId;
        this.channelName = channelName;
    }

    public interface GPCPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(GPCException exception, BasePaymentCardsLoader.Result result);
        void onPaymentCardsLoadedWithCache(GPCException exception, BasePaymentCardsLoader.Result result);
    }

    public abstract void loadItems(GPCPaymentCardsLoadedListener listener);

    /**
     * The listener copies the catalog's item lists into new ArrayLists, so a Result never shares
     * list instances with the catalog.
     */
    public GPCServiceResultListener createResultListener(final GPCPaymentCardsLoadedListener listener) {

        return new GPCServiceResultListener() {

            @Override
            public void onFinish(GameItemCatalog catalog) {
                listener.onPaymentCardsLoaded(GPCException.noneException(),
                        new Result(
                                new ArrayList<>(catalog.getGameSubsItems()),
                                new ArrayList<>(catalog.getGameInAppItems()),
                                catalog.getPurchaseLimit()));
            }

            @Override
            public void onFinishWithCache(GPCException exception, GameItemCatalog gameItemAndUserLimit) {
                BasePaymentCardsLoader.Result result;

                // A cached callback may carry no catalog; the listener still gets a Result, with
                // two empty lists and the no-limitation value, next to the exception.
                if (gameItemAndUserLimit != null) {

                    result = new Result(
                            new ArrayList<>(gameItemAndUserLimit.getGameSubsItems()),
                            new ArrayList<>(gameItemAndUserLimit.getGameInAppItems()),
                            gameItemAndUserLimit.getPurchaseLimit());

                } else {
                    LogUtils.e(logTag, "GameItemAndUserLimit is null", exception);
                    result = new Result(new ArrayList<GPCGameItem>(),
                            new ArrayList<GPCGameItem>(),
                            GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue());
                }

                listener.onPaymentCardsLoadedWithCache(exception, result);
            }

            @Override
            public void onNetError(GPCException error) {
                // Each error path wraps the original error as the underlying exception of a new
                // one with fixed codes and delivers a null result, so receivers must check the
                // exception before using the result.
                listener.onPaymentCardsLoaded(GPCException.exception("120102", "32").underlyingException(error), null);
            }

            @Override
            public void onResponseDataError(GPCException error) {
                listener.onPaymentCardsLoaded(GPCException.exception("120103", "20").underlyingException(error), null);
            }

            @Override
            public void onUnknownError(GPCException error) {
                listener.onPaymentCardsLoaded(GPCException.exception("120101", "20").underlyingException(error), null);
            }
        };

    }

    /**
     * Narrows the service's two load callbacks into five: fresh success, cached result, network
     * error, bad response data and unknown error.
     */
    public abstract static class GPCServiceResultListener implements PaymentItemsAndUserLimitListener {


        abstract public void onFinish(GameItemCatalog result);
        abstract public void onFinishWithCache(GPCException exception, GameItemCatalog result);
        abstract public void onNetError(GPCException error);
        abstract public void onResponseDataError(GPCException error);
        abstract public void onUnknownError(GPCException error);

        @Override
        public void onPaymentItemsLoadFinished(GPCException exception, GameItemCatalog result) {

            // Errors go to dispatchError and stop here, so onFinish is reached only when no
            // exception occurred.
            if (exception.isOccurred()) {
                this.dispatchError(exception);
                return;
            }

            onFinish(result);
        }

        @Override
        public void onPaymentItemsLoadFinishedWithCache(GPCException error, GameItemCatalog gameItemAndUserLimit) {
            // Cached results skip error classification: any error is passed straight on together
            // with a catalog that may be null.
            onFinishWithCache(error, gameItemAndUserLimit);
        }

        private void dispatchError(GPCException errorInfo) {

            // Stays 0 when the code cannot be read as an integer, so such errors land in
            // onUnknownError. For example, code 5001 goes to onResponseDataError, while 0 or 7000
            // goes to onUnknownError.
            int errCode = 0;

            try {
                errCode = errorInfo.getCodeInteger();
            } catch (Exception ex) {
                LogUtils.e(logTag, "", ex);
            }

            // 4000/6000 are reported as network errors, 5000/5001 as bad response data
            if (errCode == 4000 || errCode == 6000) {
                onNetError(errorInfo);
            } else if (errCode == 5000 || errCode == 5001) {
                onResponseDataError(errorInfo);
            } else {
                onUnknownError(errorInfo);
            }
        }
    }

    /**
     * Holds what the cards listener receives; the getters return the lists themselves, so a caller
     * that changes them changes this Result.
     */
    public static class Result {
        private ArrayList<GPCGameItem> gameSubItems;
        private ArrayList<GPCGameItem> gameItems;
        private int purchaseLimit;

        public Result(ArrayList<GPCGameItem> gameSubItems, ArrayList<GPCGameItem> gameItems, int limitation) {
            this.gameSubItems = gameSubItems;
            this.gameItems = gameItems;
            this.purchaseLimit = limitation;
        }

        public ArrayList<GPCGameItem> getGameItems() {
            return gameItems;
        }

        public ArrayList<GPCGameItem> getGameSubItems() {
            return gameSubItems;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }
}
