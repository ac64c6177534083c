/*
 * Empty base interface shared by Observable and Observable.Observer; it declares no members.
 */
package app.glass;

public interface Watchable {
}
