/*
 * The atomic int Notifier keeps its packed state in (an atomicfu AtomicInt in the library).
 */
package app.glass;

import java.util.concurrent.atomic.AtomicInteger;

public final class bt extends AtomicInteger {
}
