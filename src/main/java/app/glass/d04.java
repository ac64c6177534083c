/*
 * Empty handler interface, the second of the two that CompositeHandler merges; it declares no
 * members.
 */
package app.glass;

public interface d04 {
}
