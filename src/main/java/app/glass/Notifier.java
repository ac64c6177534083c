/*
 * Tracks listeners, counts live subscriptions and runs a start action when the count first becomes
 * one. A stored failure is reported to every listener at most once. subscribe, fail and
 * drainPending change the lists under lock and the packed state by compare-and-set. unsubscribe
 * changes only the state, decrementing the count just when its ticket's generation matches the
 * current one. fail and drainPending both replace the state with xs.a applied to the next
 * generation index.
 */
package app.glass;

import java.util.concurrent.atomic.AtomicInteger;

import app.glass.bk5;
import app.glass.bt;
import app.glass.gi6;
import app.glass.ko8;
import app.glass.ny2;
import app.glass.pg0;
import app.glass.py2;
import app.glass.u45;
import app.glass.xs;
import app.glass.zg5;

/**
 * Keeps registered listeners together with a packed state: a 4-bit generation
 * in bits 27-30 and the number of live subscriptions in the low 27 bits.
 */
public final class Notifier {

    /**
     * Guards listeners, pendingListeners and failure; unsubscribe and isActive read or change
     * state without holding it.
     */
    public final Object lock = new Object();
    public final bt state = xs.b();
    public u45 listeners = new u45(0, 1, null);
    public u45 pendingListeners = new u45(0, 1, null);
    /**
     * Set at most once by fail. Once it is non-null, subscribe reports it to new listeners instead
     * of adding them.
     */
    public Throwable failure;

    public abstract static class Listener {
        public abstract void onComplete();
        public abstract void onError(Throwable error);
    }

    /**
     * Calls onComplete first and never removes the listener from listeners. For example, a ticket
     * from generation 3, read after the state reached generation 4, leaves the count as it is.
     */
    public static final ko8 unsubscribe(Listener listener, Notifier self, gi6 ticket) {
        listener.onComplete();
        AtomicInteger state = self.state;
        int slot = ticket.a;
        int old;
        // Only subscriptions taken in the current generation are still counted
        do {
            old = state.get();
        } while (!state.compareAndSet(old, ((old >>> 27) & 0xF) == slot ? old - 1 : old));
        return ko8.a;
    }

    public final pg0 subscribe(final Listener listener, final ny2 action) {
        final Notifier self = this;
        final gi6 ticket = new gi6();
        // -1 is replaced inside the lock before the ticket can reach the unsubscribe lambda.
        ticket.a = -1;

        boolean shouldActivate = false;
        synchronized (lock) {
            Throwable error = failure;
            if (error != null) {
                listener.onError(error);
                return pg0.a_4.c();
            }
            int old = state.getAndIncrement();
            int updated = old + 1;
            // The low 27 bits reaching 1 marks the first live subscription; for example, a state
            // of 0 becomes 1 and sets shouldActivate.
            if ((updated & 0x07FFFFFF) == 1) {
                shouldActivate = true;
            }
            ticket.a = (updated >>> 27) & 0xF;
            listeners.n(listener);
        }

        // action runs outside the lock, and a throw becomes fail(t), which also reports the error
        // to the listener just added.
        if (shouldActivate) {
            if (action != null) {
                try {
                    action.invoke();
                } catch (Throwable t) {
                    fail(t);
                }
            }
        }

        return new bk5(() -> unsubscribe(listener, self, ticket));
    }

    public final void fail(Throwable error) {
        synchronized (lock) {
            // A second failure is ignored, so listeners see only the first error.
            if (failure != null) {
                return;
            }
            failure = error;
            zg5 toNotify = listeners;
            Object[] arr = toNotify.a;
            int count = toNotify.b;
            for (int i = 0; i < count; i++) {
                ((Listener) arr[i]).onError(error);
            }
            listeners.u();
            int old;
            int s;
            do {
                old = state.get();
                int slotIndex = (old >>> 27) & 0xF;
                s = xs.a(state, slotIndex + 1, 0);
            } while (!state.compareAndSet(old, s));
        }
    }

    public final void drainPending(py2 consumer) {
        synchronized (lock) {
            // After the swap, the former pendingListeners becomes the active list, while gen is
            // handed to consumer and then cleared.
            u45 gen = listeners;
            listeners = pendingListeners;
            pendingListeners = gen;
            int old;
            int s;
            do {
                old = state.get();
                int slotIndex = (old >>> 27) & 0xF;
                s = xs.a(state, slotIndex + 1, 0);
            } while (!state.compareAndSet(old, s));

            int count = gen.e();
            for (int i = 0; i < count; i++) {
                Object listener = gen.d(i);
                consumer.invoke(listener);
            }
            gen.u();
        }
    }

    public final boolean isActive() {
        // True while the low 27 count bits are non-zero, whatever the generation bits hold.
        return (state.get() & 0x07FFFFFF) > 0;
    }
}
