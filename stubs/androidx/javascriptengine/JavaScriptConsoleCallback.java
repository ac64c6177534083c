/*
 * Stand-in for androidx.javascriptengine's JavaScriptConsoleCallback (not served): receives the
 * sandbox's console messages, each with a level and text.
 */
package androidx.javascriptengine;

public interface JavaScriptConsoleCallback {
    void onConsoleMessage(ConsoleMessage message);

    final class ConsoleMessage {
        private final int level;
        private final String message;

        public ConsoleMessage(int level, String message) {
            this.level = level;
            this.message = message;
        }

        public int getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }
}
