/*
 * Responders answer through the callback rather than a return value, so the answer may come later.
 */
package unnamed;

import android.view.KeyEvent;

/** One of the keyboard's responders; each key event goes to every responder. */
public interface KeyEventResponder {
    void handleKeyEvent(KeyEvent event, KeyEventCallback callback);
}
