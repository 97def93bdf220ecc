/*
 * Drives each external payment call of the payment factory's service and records every listener
 * answer as a tagged string in one list. Each call answers asynchronously, so the test idles the
 * game until the list reaches a given size. The two anti-addiction calls are awaited one at a time
 * because the second answer differs from the first: it reports 4.99 already used. The final checks
 * look for each string by content, not position, since the five later calls are issued together
 * and may answer in any order.
 */
package com.garbelix.sdk.payment.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.syvitia.android.clashoflords2it.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * External payment services over the gateway: anti-addiction caps, Alipay and WeChat orders, the
 * approval-app notification and both purchase limit states.
 */
@RunWith(RobolectricTestRunner.class)
public class ExPaymentServiceTest {

    /**
     * Builds a restriction with the given single and daily caps and a fixed monthly cap of 100.
     * The limit-state call passes -1 as the single cap to check that a negative cap allows
     * nothing.
     */
    private static GPCPurchaseRestriction restriction(double single, double daily) {
        GPCPurchaseRestriction restriction = new GPCPurchaseRestriction();
        restriction.setSingle(single);
        restriction.setDaily(daily);
        restriction.setMonthly(100);
        return restriction;
    }

    @Test
    public void externalPaymentCallsAnswerThroughTheirListeners() {
        TestGame.start();
        ExPaymentService service = PaymentFactory.getExPaymentService();
        final List<String> answers = new ArrayList<>();

        service.antiAddiction("sso-1", 1002, "alipay", restriction(50, 8), "USD",
                (e, restricted, used) -> answers.add("anti:" + e.getCode() + ":" + restricted + ":" + used));
        // Waiting here keeps the two anti-addiction requests in order. The first then reports
        // nothing used (0.0, not restricted), and the second reports 4.99 used and restricted,
        // since another 4.99 would reach 9.98 and pass the daily cap of 8.
        TestGame.idleUntil(() -> answers.size() == 1);
        service.antiAddiction("sso-1", 1002, "alipay", restriction(50, 8), "USD",
                (e, restricted, used) -> answers.add("anti:" + e.getCode() + ":" + restricted + ":" + used));
        TestGame.idleUntil(() -> answers.size() == 2);
        service.getAlipayOrder("20021", "1001", "Gems", "0.99", "1", "info", "{}", (e, ordersNo) -> answers.add("alipay:" + e.getCode() + ":" + ordersNo.startsWith("GPC")));
        service.getWeChatOrder("20021", "1001", "Gems", "0.99", "1", "{}", (e, data) -> answers.add("wechat:" + e.getCode() + ":" + data.optString("prepay_id").startsWith("wxGPC")));
        // The empty first argument is the notification without code that the assertion expects to
        // be refused with 120304.
        service.getApprovalAppNotify("", "20021", "1001", "1", "USD", "{}", e -> answers.add("approval:" + e.getCode()));
        service.requestLimitState("20021", "game", 1002, restriction(-1, 100), (e, state, priority) -> answers.add("limit:" + state + ":" + priority));
        service.requestLimitState("20021", "game", 1001, 1, 5f, (e, state) -> answers.add("limit:" + state));
        // Seven is the total of answers from all calls. The five calls above were issued without
        // waiting in between, so their order is not fixed.
        TestGame.idleUntil(() -> answers.size() == 7);

        assertTrue(answers.contains("anti:0:false:0.0"));
        assertTrue("the second 4.99 passes the daily cap of 8", answers.contains("anti:0:true:4.99"));
        assertTrue(answers.contains("alipay:0:true"));
        assertTrue(answers.contains("wechat:0:true"));
        assertTrue("a notification without code is refused", answers.contains("approval:120304"));
        assertTrue("a negative cap allows nothing", answers.contains("limit:1:1"));
        assertTrue(answers.contains("limit:0"));
        assertEquals(7, answers.size());
    }
}
