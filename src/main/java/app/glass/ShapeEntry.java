/*
 * Entry type that a ShapeStore finds, lists, adds and removes; no member of it is called.
 */
package app.glass;

public class ShapeEntry {
}
