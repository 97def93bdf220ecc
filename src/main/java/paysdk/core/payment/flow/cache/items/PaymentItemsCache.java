package paysdk.core.payment.flow.cache.items;

import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items last loaded for one payment type, shared by the loading managers and the purchase flow
 * of that type: a purchase finds its item here by id.
 */
public class PaymentItemsCache {

    private final List<GPCGameItem> items = new ArrayList<>();

    public synchronized void setItems(List<GPCGameItem> loadedItems) {
        items.clear();
        items.addAll(loadedItems);
    }

    public synchronized List<GPCGameItem> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Null when no loaded item has this id.
     */
    public synchronized GPCGameItem findItem(String itemId) {
        for (GPCGameItem item : items) {
            if (String.valueOf(item.getId()).equals(itemId)) {
                return item;
            }
        }
        return null;
    }
}
