/*
 * A subscription handle whose dispose runs the given action.
 */
package app.glass;

public final class bk5 implements pg0 {
    private final ny2 action;

    public bk5(ny2 action) {
        this.action = action;
    }

    @Override
    public void dispose() {
        action.invoke();
    }
}
