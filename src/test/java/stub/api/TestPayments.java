/*
 * Test code only: marks an order of the running API stand-in paid (a card invoice "approved") and extends the
 * owner's plan, as the payment provider would. The stand-in itself never pays an order.
 */
package stub.api;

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
}
