/*
 * Empty handler interface, one of the two that CompositeHandler merges; it declares no members.
 */
package app.glass;

public interface f04 {
}
