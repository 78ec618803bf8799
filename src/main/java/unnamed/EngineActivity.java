/*
 * Gets the shared engine, lets a subclass register its handlers, and starts the "main" entrypoint
 * only if the runner is not already running. It then wires the key-event channel and the keyboard
 * method channel. Every key event goes to each responder in keyboard.contents before the normal
 * Activity dispatch, and only the Activity's result is returned.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/** An activity that starts the engine and passes key events to the keyboard's responders. */
public class EngineActivity extends Activity {
    /** The "flutter/keyevent" channel; its contents are the keyboard's responders. */
    public ChannelBinding keyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = AppGlobals.getEngine(this);
        DartRunner runner = engine.dartRunner;
        // Handlers must be registered before runEntrypoint so that they are in the runner's map
        // before Dart starts sending.
        configureEngine(engine);
        // On a later onCreate, such as after rotation, the engine comes back through AppGlobals
        // already running, so Dart is not restarted.
        if (!runner.running) {
            EngineLoader loader = (EngineLoader) PlatformChannelHandler.getInstance().data;
            runner.runEntrypoint(new DartEntry(loader.appInfo.assetsDir, "main"), null);
        }
        // keyboard is assigned before the responder array is built because the KeyEventSender is
        // given this binding.
        keyboard = new ChannelBinding(runner, "flutter/keyevent", ChannelConfig.CODEC.messages);
        keyboard.contents = new KeyEventResponder[] {
                new EmbedderKeyResponder(), new PlatformChannelHandler(new KeyEventSender(keyboard))};
        // The binding itself is not kept; its handler stays registered on the runner under
        // "flutter/keyboard".
        new MethodChannelBinding(runner, "flutter/keyboard", ChannelConfig.CODEC)
                .setHandler(new PlatformChannelHandler(new ChannelDispatcher(6, keyboard)));
    }

    /** Registers the app's channel handlers; runs before the entrypoint. */
    public void configureEngine(FlutterEngine engine) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        for (KeyEventResponder responder : (KeyEventResponder[]) keyboard.contents)
            responder.handleKeyEvent(event, handled -> { });
        return super.dispatchKeyEvent(event);
    }
}
