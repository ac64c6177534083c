/*
 * Console callback the OMID script engine registers for its sandbox: each console message is
 * written to the OMID log at the level JsEngineExecutor maps it to (4: c, 8: b, 16: d, else a).
 */
package app.glass;

import androidx.javascriptengine.JavaScriptConsoleCallback;

import com.iab.omid.library.startio.jsexecutor.jsengine.JsEngineExecutor;
import com.iab.omid.library.startio.utils.d;

public final class ConsoleCallback implements JavaScriptConsoleCallback {
    public final JsEngineExecutor owner;

    public ConsoleCallback(JsEngineExecutor owner) {
        this.owner = owner;
    }

    @Override
    public void onConsoleMessage(ConsoleMessage message) {
        switch (message.getLevel()) {
            case 4:
                d.c(message.getMessage());
                break;
            case 8:
                d.b(message.getMessage());
                break;
            case 16:
                d.d(message.getMessage());
                break;
            default:
                d.a(message.getMessage());
        }
    }
}
