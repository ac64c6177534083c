/*
 * Empty marker type that AbstractEntry implements; it declares no members.
 */
package app.glass;

public interface EntryScope {
}
