/*
 * Empty type for the scope a ValueProvider is asked to provide in; it declares no members.
 */
package app.glass;

public interface Scope {
}
