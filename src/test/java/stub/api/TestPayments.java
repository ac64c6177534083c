/*
 * Test code only: marks an order of the running API stand-in paid (a card invoice "approved") and extends the
 * owner's plan, as the payment provider would, and issues redeem codes worth days of Pro. The stand-in itself never
 * pays an order or issues a code.
 */
package stub.api;

import java.util.Locale;

public final class TestPayments {
    private TestPayments() {
    }

    public static boolean markPaid(String orderId) {
        for (ApiStubServer s : ApiStubServer.RUNNING) {
            ApiStubServer.Order o = s.orders.get(orderId);
            if (o == null) continue;
            synchronized (s) {
                if (!o.status.equals("pending") && !o.status.equals("submitted")) return false;
                o.status = o.card ? "approved" : "completed";
                ApiStubServer.Account a = s.accounts.get(o.uid);
                if (a != null) s.extendPlan(a, o.days);
            }
            return true;
        }
        return false;
    }

    /** Registers a one-time access code worth [days] of Pro on every running stand-in. */
    public static void addRedeemCode(String code, int days) {
        for (ApiStubServer s : ApiStubServer.RUNNING) s.redeemCodes.put(code.trim().toUpperCase(Locale.ROOT), days);
    }
}
