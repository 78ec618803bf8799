/*
 * Tracks which keys are currently down, keyed by scan code, and reports every event as not
 * handled, so it never consumes input.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/** Keeps which keys are down, scan code to key code. The engine that would handle the events is
 * not here, so every event is answered not handled. */
public final class EmbedderKeyResponder implements KeyEventResponder {
    public final Map<Integer, Integer> pressedKeys = new HashMap<>();

    @Override
    public void handleKeyEvent(KeyEvent event, KeyEventCallback callback) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) pressedKeys.put(event.getScanCode(), event.getKeyCode());
        else if (event.getAction() == KeyEvent.ACTION_UP) pressedKeys.remove(event.getScanCode());
        callback.onKeyResult(false);
    }
}
