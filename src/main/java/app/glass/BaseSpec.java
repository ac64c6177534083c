/*
 * Empty abstract type with no members; it only gives subclasses a shared supertype.
 */
package app.glass;

public abstract class BaseSpec {
}
