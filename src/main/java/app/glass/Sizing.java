/*
 * Exposes a float size, a float weight and whether the sizing is fixed.
 */
package app.glass;

public interface Sizing {
    float getSize();

    float getWeight();

    boolean isFixed();
}
