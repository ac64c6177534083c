/*
 * Stand-in for androidx.javascriptengine's TerminationInfo (not served): why a sandbox ended.
 */
package androidx.javascriptengine;

public final class TerminationInfo {
    private final String message;

    public TerminationInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "TerminationInfo{" + message + "}";
    }
}
