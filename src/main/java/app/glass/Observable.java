/*
 * Declares Observable and its nested Observer, both extending Watchable without members.
 */
package app.glass;

public interface Observable extends Watchable {
    public interface Observer extends Watchable {
    }
}
