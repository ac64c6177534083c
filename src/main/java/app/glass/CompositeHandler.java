/*
 * Merges the f04 and d04 interfaces into one type and adds no members of its own.
 */
package app.glass;

public interface CompositeHandler extends f04, d04 {
}
