/*
 * Notifier's packed state: b() makes it (generation 0, no subscriptions); a(state, generation,
 * count) packs a 4-bit generation into bits 27-30 above a 27-bit subscription count.
 */
package app.glass;

public final class xs {
    private xs() {
    }

    public static bt b() {
        return new bt();
    }

    public static int a(bt state, int generation, int count) {
        return ((generation & 0xF) << 27) | (count & 0x07FFFFFF);
    }
}
