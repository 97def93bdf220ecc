/*
 * Holds a loaded item catalog: subscription items, in-app items and a purchase limit. All three
 * are fixed by the constructor because there are no setters. The lists are kept by reference, so
 * later changes the caller makes to them show through the getters.
 */
package app.payment.subscription;

import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * 商品資訊儲存
 */
public class GameItemCatalog {
    /**
     * 訂閱商品清單
     */
    private List<GPCGameItem> gameSubsItems;
    /**
     * 遊戲內商品清單
     */
    private List<GPCGameItem> gameInAppItems;
    /**
     * 購買上限
     */
    private int purchaseLimit;

    public GameItemCatalog(List<GPCGameItem> gameSubsItems, List<GPCGameItem> gameInAppItems, int purchaseLimit) {
        this.gameSubsItems = gameSubsItems;
        this.gameInAppItems = gameInAppItems;
        this.purchaseLimit = purchaseLimit;
    }

    public List<GPCGameItem> getGameSubsItems() {
        return gameSubsItems;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public List<GPCGameItem> getGameInAppItems() {
        return gameInAppItems;
    }
}
