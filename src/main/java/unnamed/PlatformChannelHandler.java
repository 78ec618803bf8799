/*
 * Implements many Flutter embedding callback interfaces in one class, where the kind set by each
 * constructor decides the role and what data and extra hold. Channel roles bind method channels to
 * dispatchers. onMessage decodes incoming messages or calls, hands them to a listener and replies
 * through wrappers, with onReply encoding results. Static parsers turn platform-channel JSON into
 * orientations, overlays, UI modes and chrome styles. View callbacks select a view on the router
 * in extra, then forward to the bridge in data, and kind 15 shares and prints HTML reports for an
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.caltavia.power_king.MainActivity;
import com.caltavia.power_king.R;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Shared implementation; {@code kind} selects which role an instance plays. */
public final class PlatformChannelHandler implements
        ViewListener, KeyListener, KeyEventResponder,
        MethodCallListener, SemanticsListener, AccessibilityListener,
        PlatformViewListener {

    /**
     * Cache for getInstance; it is null until the first call builds it, and the same object is
     * returned after that.
     */
    public static PlatformChannelHandler instance;

    public static PlatformChannelHandler engineConfig;

    public static SharedComponents components;

    /**
     * Fixed by each constructor. onMessage, onReply and onMethodCalled branch on it, and
     * the types held in data and extra depend on it.
     */
    public final int kind;

    /**
     * Role-dependent payload set by the constructors: the channel binding for channel roles, the
     * activity for kind 15, the method name for kind 8 and the raw reply for kind 1.
     */
    public Object data;
    /**
     * Second role-dependent slot: the view router for view callbacks, the arguments read by
     * getArgument for kind 8, the originating kind-2 handler for kind 1 and the current print
     * WebView for kind 15.
     */
    public Object extra;

    /**
     * Creates a method channel on the transport and stores it in data, and the dispatcher is given
     * this handler so decoded calls come back here. Kind 12 binds flutter/platform, kind 18 binds
     * flutter/textinput through a TextInputDispatcher, and any other kind binds
     * flutter/localization.
     */
    public PlatformChannelHandler(MessageTransport transport, int kind) {
        this.kind = kind;
        switch (kind) {
            case 12: {
                ChannelDispatcher handler = new ChannelDispatcher(12, this);
                MethodChannelBinding channel =
                        new MethodChannelBinding(transport, "flutter/platform", ChannelConfig.CODEC);
                data = channel;
                channel.setHandler(handler);
                return;
            }
            case 18: {
                TextInputDispatcher handler = new TextInputDispatcher(3, this);
                MethodChannelBinding channel =
                        new MethodChannelBinding(transport, "flutter/textinput", ChannelConfig.CODEC);
                data = channel;
                channel.setHandler(handler);
                return;
            }
            default: {
                ChannelDispatcher handler = new ChannelDispatcher(7, this);
                MethodChannelBinding channel =
                        new MethodChannelBinding(transport, "flutter/localization", ChannelConfig.CODEC);
                data = channel;
                channel.setHandler(handler);
                return;
            }
        }
    }

    /**
     * Builds the shared kind-4 bridge on the first call, with an engine loader in data and a
     * channel config in extra, and returns the cached object on later calls.
     */
    public static PlatformChannelHandler getInstance() {
        if (instance == null) {

            ChannelConfig sharedWithEngineUtility = new ChannelConfig(16);

            ThreadPoolFactory threadFactory = new ThreadPoolFactory();
            // The loader's executor is a cached pool whose threads come from a factory with
            // priority set to 0.
            threadFactory.priority = 0;
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory);

            FlutterJNI flutterJNI = new FlutterJNI();

            EngineLoader loader = new EngineLoader();
            // The loader starts disabled and not ready, with the new FlutterJNI and the executor
            // attached.
            loader.enabled = false;
            loader.ready = false;
            loader.jni = flutterJNI;
            loader.executor = executor;

            // The two-argument constructor sets only kind, so data and extra are filled in here.
            PlatformChannelHandler engineBridge = new PlatformChannelHandler(4, false);
            engineBridge.data = loader;
            engineBridge.extra = sharedWithEngineUtility;

            instance = engineBridge;
        }
        return instance;
    }

    /* Returns an ActivityInfo screen orientation, unspecified when no orientation was requested. */
    public static int parseDeviceOrientations(
            PlatformChannelHandler handler, JSONArray deviceOrientations) {
        try {
            // Bits are collected from the strings: ordinal 0 sets 1, ordinal 1 sets 4, ordinal 2
            // sets 2 and ordinal 3 sets 8. firstResolvedOrientation keeps the bit of the first
            // string matched, for masks that the switch does not map directly.
            int requestedOrientations = 0;
            int firstResolvedOrientation = 0;
            int i = 0;
            outer:
            while (i < deviceOrientations.length()) {
                String deviceOrientationString = deviceOrientations.getString(i);
                // Each code from EnumCodes.values(4) is turned into its wire name and compared
                // with the string. A code other than 1 to 4 reaches throw null, which raises a
                // NullPointerException.
                for (int code : EnumCodes.values(4)) {
                    String name;
                    if (code == 1) {
                        name = "DeviceOrientation.portraitUp";
                    } else if (code == 2) {
                        name = "DeviceOrientation.portraitDown";
                    } else if (code == 3) {
                        name = "DeviceOrientation.landscapeLeft";
                    } else if (code == 4) {
                        name = "DeviceOrientation.landscapeRight";
                    } else {
                        throw null;
                    }
                    if (name.equals(deviceOrientationString)) {
                        int ordinal = EnumCodes.ordinal(code);
                        if (ordinal == 0) {
                            requestedOrientations |= 1;
                        } else if (ordinal == 1) {
                            requestedOrientations |= 4;
                        } else if (ordinal == 2) {
                            requestedOrientations |= 2;
                        } else if (ordinal == 3) {
                            requestedOrientations |= 8;
                        }
                        // At the first match the mask holds exactly one bit, so this records that
                        // bit, and later strings never change it.
                        if (firstResolvedOrientation == 0) {
                            firstResolvedOrientation = requestedOrientations;
                        }
                        // A match moves to the next string through the labelled continue and skips
                        // the unknown-name path below.
                        i++;
                        continue outer;
                    }
                }
                // Reached only when no wire name matches; if noSuchValue returns, 0 is the result
                // instead of an orientation.
                SharedSupport.noSuchValue("No such DeviceOrientation: ", deviceOrientationString);
                return 0;
            }
            if (requestedOrientations == 0) {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            // Single bits and known pairs map directly. Other mixes use the first bit. For example,
            // mask 3 with first bit 2 gives landscape, and first bit 1 falls through to portrait.
            switch (requestedOrientations) {
                case 2:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // Strings with ordinals 1 then 2 give mask 6 and first bit 4, which returns
                // reverse portrait. In the opposite order the first bit is 2, which gives
                // landscape.
                case 3:
                case 6:
                case 7:
                case 9:
                case 12:
                case 13:
                case 14:
                    // Fall back to the first resolved orientation.
                    if (firstResolvedOrientation == 2) {
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    if (firstResolvedOrientation == 4) {
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    if (firstResolvedOrientation == 8) {
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    break;
                case 4:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                // Mask 5 is ordinals 0 and 1 together and maps to user portrait; mask 10 is
                // ordinals 2 and 3 and maps to user landscape.
                case 5:
                    return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                case 8:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case 10:
                    return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                // Mask 11 has every bit except 4, and mask 15 has all four.
                case 11:
                    return ActivityInfo.SCREEN_ORIENTATION_USER;
                case 15:
                    return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
                default:
                    break;
            }
            // Also reached for mask 1 on its own.
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } catch (JSONException e) {
            // rethrow lets the JSONException leave unchanged, although this method declares no
            // checked exceptions.
            throw rethrow(e);
        }
    }

    /**
     * Converts encoded overlay names to UiOverlay values in array order: ordinal 0 adds
     * TOP_OVERLAYS, ordinal 1 adds BOTTOM_OVERLAYS, and a match with any other ordinal adds
     * nothing. An empty array gives an empty list. The first unknown name calls noSuchValue, and
     * if that returns, the result is null rather than a partial list.
     */
    public static ArrayList<UiOverlay> parseSystemUiOverlays(
            PlatformChannelHandler handler, JSONArray overlays) throws JSONException {
        ArrayList<UiOverlay> list = new ArrayList<>();
        int i = 0;
        outer:
        while (i < overlays.length()) {
            String encodedName = overlays.getString(i);
            for (UiOverlay overlay : UiOverlay.values()) {
                if (overlay.encodedName.equals(encodedName)) {
                    int ordinal = overlay.ordinal();
                    if (ordinal == 0) {
                        list.add(UiOverlay.TOP_OVERLAYS);
                    } else if (ordinal == 1) {
                        list.add(UiOverlay.BOTTOM_OVERLAYS);
                    }
                    i++;
                    continue outer;
                }
            }
            SharedSupport.noSuchValue("No such SystemUiOverlay: ", encodedName);
            list = null;
            break;
        }
        return list;
    }

    /**
     * Maps a SystemUiMode wire name to 1 to 4 by ordinal, with ordinal 3 or higher giving 4. An
     * unknown name calls noSuchValue, and if that returns, the result is 0.
     */
    public static int parseSystemUiMode(PlatformChannelHandler handler, String encodedName) {
        for (int code : EnumCodes.values(4)) {
            String name;
            if (code == 1) {
                name = "SystemUiMode.leanBack";
            } else if (code == 2) {
                name = "SystemUiMode.immersive";
            } else if (code == 3) {
                name = "SystemUiMode.immersiveSticky";
            } else if (code == 4) {
                name = "SystemUiMode.edgeToEdge";
            } else {
                throw null;
            }
            if (name.equals(encodedName)) {
                int ordinal = EnumCodes.ordinal(code);
                if (ordinal == 0) {
                    return 1;
                }
                if (ordinal == 1) {
                    return 2;
                }
                if (ordinal == 2) {
                    return 3;
                }
                return 4;
            }
        }
        SharedSupport.noSuchValue("No such SystemUiMode: ", encodedName);
        return 0;
    }

    /**
     * Reads each chrome field only when it is present and not JSON null, because isNull is also
     * true for missing keys. An absent color or contrast flag becomes null, and an absent
     * brightness becomes 0. Brightness strings go through EnumCodes.brightnessOf. A value that
     * cannot be read as the needed type makes getInt, getBoolean or getString throw JSONException
     * to the caller.
     */
    public static ChromeStyle parseSystemChromeStyle(PlatformChannelHandler handler, JSONObject object)
            throws JSONException {
        Integer statusBarColor = !object.isNull("statusBarColor")
                ? Integer.valueOf(object.getInt("statusBarColor")) : null;
        int statusBarIconBrightness = !object.isNull("statusBarIconBrightness")
                ? EnumCodes.brightnessOf(object.getString("statusBarIconBrightness")) : 0;
        Boolean statusBarContrastEnforced = !object.isNull("systemStatusBarContrastEnforced")
                ? Boolean.valueOf(object.getBoolean("systemStatusBarContrastEnforced")) : null;
        Integer navigationBarColor = !object.isNull("systemNavigationBarColor")
                ? Integer.valueOf(object.getInt("systemNavigationBarColor")) : null;
        int navigationBarIconBrightness = !object.isNull("systemNavigationBarIconBrightness")
                ? EnumCodes.brightnessOf(object.getString("systemNavigationBarIconBrightness")) : 0;
        Integer navigationBarDividerColor = !object.isNull("systemNavigationBarDividerColor")
                ? Integer.valueOf(object.getInt("systemNavigationBarDividerColor")) : null;
        Boolean navigationBarContrastEnforced = !object.isNull("systemNavigationBarContrastEnforced")
                ? Boolean.valueOf(object.getBoolean("systemNavigationBarContrastEnforced")) : null;
        return new ChromeStyle(statusBarColor, statusBarIconBrightness, statusBarContrastEnforced,
                navigationBarColor, navigationBarIconBrightness, navigationBarDividerColor,
                navigationBarContrastEnforced);
    }

    /**
     * Packs a text-editing state into a map under the five keys, with the int positions boxed as
     * Integer and stored as given.
     */
    public static HashMap<String, Object> createEditingState(
            String text, int selectionBase, int selectionExtent, int composingBase, int composingExtent) {
        HashMap<String, Object> state = new HashMap<>();
        state.put("text", text);
        state.put("selectionBase", selectionBase);
        state.put("selectionExtent", selectionExtent);
        state.put("composingBase", composingBase);
        state.put("composingExtent", composingExtent);
        return state;
    }

    /**
     * Points the router in extra at viewId before the bridge's delegate gets the event; the other
     * per-view callbacks keep this same order.
     */
    @Override
    public void onViewFocus(int viewId) {
        ((ViewRouter) extra).selectView(viewId);
        ((ViewBridge) data).delegate.onViewFocus(viewId);
    }

    @Override
    public void handleKeyEvent(KeyEvent keyEvent, KeyEventCallback keyEventCallback) {
        int action = keyEvent.getAction();
        // Only ACTION_DOWN and ACTION_UP are forwarded. Other actions are reported unhandled at
        // once, without a channel message.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            keyEventCallback.onKeyResult(false);
            return;
        }
        // CharacterMap in extra turns the Unicode value into the character that is sent as a
        // string. data must hold the KeyEventSender set by the kind-5 constructor.
        Character character = ((CharacterMap) this.extra).characterFor(keyEvent.getUnicodeChar());
        // Only down and up reach this line, so any action other than ACTION_DOWN counts as key-up.
        boolean isKeyUp = action != KeyEvent.ACTION_DOWN;
        KeyEventSender sender = (KeyEventSender) this.data;
        ChannelBinding channel = sender.channel;
        HashMap<String, Object> message = new HashMap<>();
        message.put("type", isKeyUp ? "keyup" : "keydown");
        message.put("keymap", "android");
        message.put("flags", keyEvent.getFlags());
        // getUnicodeChar(0) gives the code point with no modifiers applied, while codePoint uses
        // the event's own meta state.
        message.put("plainCodePoint", keyEvent.getUnicodeChar(0));
        message.put("codePoint", keyEvent.getUnicodeChar());
        message.put("keyCode", keyEvent.getKeyCode());
        message.put("scanCode", keyEvent.getScanCode());
        message.put("metaState", keyEvent.getMetaState());
        message.put("character", character.toString());
        message.put("source", keyEvent.getSource());
        message.put("deviceId", keyEvent.getDeviceId());
        message.put("repeatCount", keyEvent.getRepeatCount());
        // The wrapper carries keyEventCallback so the handled result can be reported when the
        // channel replies.
        channel.send(message, new KeyCallbackWrapper(keyEventCallback));
    }

    /**
     * Resets the bridge in data before the router in extra.
     */
    @Override
    public void reset() {
        ((ViewBridge) this.data).reset();
        ((ViewRouter) this.extra).reset();
    }

    @Override
    public void dispatchPlatformViewMessage(PlatformViewRequest platformViewRequest) {
        ((ViewBridge) data).delegate.dispatchPlatformViewMessage(platformViewRequest);
        throw null;
    }

    /**
     * Selects event.viewId on the router, then forwards the whole event to the delegate.
     */
    @Override
    public void onDisplayMetrics(ViewEvent event) {
        ((ViewRouter) extra).selectView(event.viewId);
        ((ViewBridge) data).delegate.onDisplayMetrics(event);
    }

    /**
     * Sets the flag on the view held by the bridge's delegate, and that view is itself read as a
     * ViewBridge.
     */
    @Override
    public void setSemanticsEnabled(boolean enabled) {
        ((ViewBridge) ((ViewBridge) data).delegate.view).enabled = enabled;
    }

    /**
     * The bridge and the router get the same accessibility bridge, so both hosts refer to one
     * object.
     */
    @Override
    public void setAccessibilityDelegate(io.flutter.view.AccessibilityBridge accessibilityBridge) {
        ((ViewBridge) data).accessibilityHost.bridge = accessibilityBridge;
        ((ViewRouter) extra).accessibilityHost.bridge = accessibilityBridge;
    }

    @Override
    public void onMessage(ByteBuffer buffer, RawReply reply) throws JSONException {
        // Kind 2 handles basic messages through the ChannelBinding in extra. Every other kind
        // treats extra as a MethodChannelBinding and data as the call listener.
        switch (this.kind) {
            case 2: {
                ChannelBinding binding = (ChannelBinding) this.extra;
                // The reply goes through a kind-1 handler that holds this as extra and reply as
                // data, so onReply can reuse this binding's codec.
                try {
                    ((ChannelDispatcher) data).dispatch(binding.codec.decodeMessage(buffer),
                            new PlatformChannelHandler(1, this, reply));
                } catch (RuntimeException e) {
                    Log.e("BasicMessageChannel#".concat(binding.name), "Failed to handle message", e);
                    // A failing handler still answers with null, so the sender receives a reply.
                    reply.reply(null);
                }
                return;
            }
            default: {
                MethodChannelBinding channel = (MethodChannelBinding) this.extra;
                MethodCoder codec = channel.codec;
                // Decoding runs outside the try, so an exception from a malformed buffer reaches
                // the caller instead of a failure reply. The decoded call carries the method name
                // in data, which onMethodCalled reads as a String.
                PlatformChannelHandler call = codec.decodeMethodCall(buffer);
                try {
                    ((MethodCallListener) data).onMethodCalled(call, new MethodChannelResult(0, this, reply));
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e);
                    // The failure envelope carries the exception message and the stack trace text
                    // from Log.getStackTraceString.
                    reply.reply(codec.encodeFailure(e.getMessage(), Log.getStackTraceString(e)));
                }
                return;
            }
        }
    }

    @Override
    public void onPointerScale(int viewId, double scale, double focalX) {
        ((ViewRouter) extra).selectView(viewId);
        ((ViewBridge) this.data).delegate.onPointerScale(viewId, scale, focalX);
    }

    @Override
    public void onViewportChanged(int width, int height) {
        ((ViewRouter) extra).selectView(width);
        ((ViewBridge) data).delegate.onViewportChanged(width, height);
    }

    /**
     * Returns the bridge's answer after the view is selected on the router.
     */
    @Override
    public boolean hasView(int viewId) {
        ((ViewRouter) extra).selectView(viewId);
        return ((ViewBridge) data).hasView(viewId);
    }

    @Override
    public void createPlatformView(PlatformViewRequest request) {
        // The registry is reached through the router's owner and that owner's controller, and both
        // are read as ViewRouter.
        ViewFactoryRegistry registry = ((ViewRouter) ((ViewRouter) extra).owner.controller).registry;
        String viewType = request.viewType;
        // A view type with no registered factory fails with an IllegalStateException that names
        // the type.
        if (registry.factories.get(viewType) == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        throw new ClassCastException();
    }

    @Override
    public long getPlatformViewTexture(PlatformViewRequest platformViewRequest) {
        ((ViewBridge) data).delegate.getPlatformViewTexture(platformViewRequest);
        throw null;
    }

    @Override
    public void onReply(Object reply) {
        switch (kind) {
            // Kind 1: data is the raw reply and extra is the kind-2 handler from onMessage, whose
            // binding codec encodes the reply.
            case 1:
                ((RawReply) this.data).reply(
                        ((ChannelBinding) ((PlatformChannelHandler) this.extra).extra).codec
                                .encodeMessage(reply));
                return;
            default: {
                // Other kinds: data is a ConfigGeneration and the binding's contents are a
                // ConcurrentLinkedQueue. The generation is removed, and an error is logged when
                // entries remain.
                ChannelBinding binding = (ChannelBinding) this.extra;
                ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) binding.contents;
                ConfigGeneration configGeneration = (ConfigGeneration) this.data;
                queue.remove(configGeneration);
                if (!queue.isEmpty()) {
                    Log.e("SettingsChannel",
                            "The queue becomes empty after removing config generation " + configGeneration.id);
                }
                return;
            }
        }
    }

    @Override
    public void onViewDisposed(int viewId) {
        ((ViewRouter) extra).selectView(viewId);
        ((ViewBridge) data).delegate.onViewDisposed(viewId);
    }

    @Override
    public void resizeView(ResizeRequest request, SharedSupport onComplete) {
        ((ViewRouter) extra).selectView(request.viewId);
        ((ViewBridge) data).delegate.resizeView(request, onComplete);
    }

    @Override
    public void onFrameReady(int viewId) {
        ((ViewRouter) extra).selectView(viewId);
        ((ViewBridge) data).onFrameReady(viewId);
    }

    @Override
    public boolean isSurfaceControlActive() {
        FlutterJNI flutterJNI = ((ViewRouter) extra).jni;
        // With no JNI on the router the answer is false, without calling into the engine.
        if (flutterJNI == null) {
            return false;
        }
        return flutterJNI.IsSurfaceControlEnabled();
    }

    @Override
    public void onMethodCalled(PlatformChannelHandler call, MethodChannelResult result) {
        switch (this.kind) {
            // Kind 6 serves keyboard state. When the dispatcher's owner has no binding, it returns
            // data, which starts as the empty map from its constructor.
            case 6: {
                ChannelBinding binding = (ChannelBinding) ((ChannelDispatcher) this.extra).owner;
                if (binding == null) {
                    result.success(data);
                } else if (!((String) call.data).equals("getKeyboardState")) {
                    result.notImplemented();
                } else {
                    try {
                        // data is replaced by a read-only view of the first responder's pressed
                        // keys, so later calls with no binding return that view.
                        data = Collections.unmodifiableMap(
                                ((EmbedderKeyResponder) ((KeyEventResponder[]) binding.contents)[0]).pressedKeys);
                    } catch (IllegalStateException e) {
                        result.error("error", e.getMessage(), null);
                    }
                    result.success(data);
                }
                return;
            }
            default: {
                // Any other kind runs the report role: data is the activity and extra is the last
                // print WebView.
                Activity activity = (Activity) data;
                String method = (String) call.data;
                // Every method uses the title argument as the subject, which defaults to the app
                // name string.
                String subject = (String) call.getArgument("title");
                if (subject == null) subject = activity.getString(R.string.app_name);
                if (method.equals("shareFiles")) {
                    // A missing names argument is treated as empty, which ends in the
                    // nothing-to-share error.
                    List<String> names = (List<String>) call.getArgument("names");
                    if (names == null) names = Collections.emptyList();
                    // Getting the directory first deletes day-old reports, so those names fail the
                    // isFile check.
                    File dir = getReportsDirectory();
                    List<String> safeNames = new ArrayList<>();
                    for (String name : names) {
                        // A name is kept only if it fully matches letters, digits, space, dot,
                        // underscore or hyphen and names an existing file. A name such as ../x is
                        // dropped because the slash is outside the set.
                        if (Pattern.compile("[A-Za-z0-9 ._-]+").matcher(name).matches()
                                && new File(dir, name).isFile()) {
                            safeNames.add(name);
                        }
                    }
                    ArrayList<Uri> uris = new ArrayList<>(safeNames.size());
                    for (String safe : safeNames) {
                        // The URIs point at the package's .reports authority, and Uri.encode
                        // escapes spaces and other reserved characters in the name.
                        uris.add(Uri.parse("content://" + activity.getPackageName() + ".reports/"
                                + Uri.encode(safe)));
                    }
                    if (uris.isEmpty()) {
                        result.error("share", "nothing to share", null);
                    } else {
                        Intent intent;
                        // One URI uses ACTION_SEND with a single stream; two or more use
                        // ACTION_SEND_MULTIPLE with the whole list.
                        if (uris.size() == 1) {
                            intent = new Intent(Intent.ACTION_SEND)
                                    .putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        } else {
                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                                    .putParcelableArrayListExtra(
                                            Intent.EXTRA_STREAM, uris);
                        }
                        boolean allCsv = true;
                        for (String name : names) {
                            if (!name.endsWith(".csv")) {
                                allCsv = false;
                                break;
                            }
                        }
                        intent.setType(allCsv ? "text/csv" : "*/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // The ClipData lists every URI, the first as the raw-URI item and the rest
                        // added after, so the read grant flag covers each stream.
                        ClipData clip = ClipData.newRawUri(subject, uris.get(0));
                        for (Uri uri : uris.subList(1, uris.size())) {
                            clip.addItem(new ClipData.Item(uri));
                        }
                        intent.setClipData(clip);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(Intent.createChooser(intent, subject));
                            result.success(null);
                        } catch (Exception e) {
                            result.error("share", e.getMessage()
                                    != null ? e.getMessage() : activity.getString(R.string.report_share_failed), null);
                        }
                    }
                } else {
                    String html = (String) call.getArgument("html");
                    if (html == null) {
                        // Every method except shareFiles needs html. Without it the reply is an
                        // args error, even for an unknown method.
                        result.error("args", "no report", null);
                    } else if (method.equals("share")) {
                        try {
                            String fileName = (String) call.getArgument("fileName");
                            if (fileName == null) fileName = "report.html";
                            // Characters outside the allowed set are removed rather than replaced;
                            // for example, ../r?.html becomes ..r.html.
                            String safeName = fileName.replaceAll("[^A-Za-z0-9 ._-]", "");
                            File dir = getReportsDirectory();
                            // The HTML is written into the pruned reports directory before the URI
                            // for it is built.
                            FileUtils.writeText(new File(dir, safeName), html);
                            Uri uri = Uri.parse("content://" + activity.getPackageName() + ".reports/"
                                    + Uri.encode(safeName));
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/html");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intent.setClipData(ClipData.newRawUri(subject, uri));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, subject));
                            result.success(null);
                        } catch (Exception e) {
                            result.error("share", e.getMessage()
                                    != null ? e.getMessage() : activity.getString(R.string.report_share_failed), null);
                        }
                    } else if (method.equals("print")) {
                        // A new WebView renders the HTML with JavaScript off, and its client gets
                        // the print job, this handler and the subject.
                        WebView wv = new WebView(activity);
                        wv.getSettings().setJavaScriptEnabled(false);
                        PrintRequest job = new PrintRequest();
                        wv.setWebViewClient(new PrintWebViewClient(job, this, subject));
                        // Only one print WebView is kept: the previous one in extra is destroyed
                        // and replaced.
                        WebView old = (WebView) extra;
                        if (old != null) old.destroy();
                        extra = wv;
                        wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        // Success is sent right after loading starts, before the page finishes or
                        // anything is printed.
                        result.success(null);
                    } else {
                        result.notImplemented();
                    }
                }
                return;
            }
        }
    }

    /**
     * Reads a key from the call arguments in extra, which may be a Map or a JSONObject, and a
     * missing key gives null either way. Null arguments give null. Any other type calls
     * unexpectedType and then returns null if that call returns.
     */
    public Object getArgument(String key) {
        Object args = extra;
        if (args == null) {
            return null;
        }
        if (args instanceof Map) {
            return ((Map) args).get(key);
        }
        if (args instanceof JSONObject) {
            return ((JSONObject) args).opt(key);
        }
        SharedSupport.unexpectedType();
        return null;
    }

    public File getReportsDirectory() {
        File dir = new File(((Activity) data).getCacheDir(), "reports");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // Reports older than one day are removed.
        long cutoff = now - DateUtils.DAY_IN_MILLIS;
        // listFiles gives null when the path is not a readable directory, and then pruning is
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            // Stale files are collected first and deleted in a second pass.
            List<File> old = new ArrayList<>();
            for (File file : files) {
                // A file last modified 25 hours ago is older than the cutoff and is removed; one
                // from 23 hours ago is kept.
                if (file.lastModified() < cutoff) old.add(file);
            }
            for (File stale : old) stale.delete();
        }
        return dir;
    }

    /**
     * Sets only kind; data and extra stay null until the caller fills them, as getInstance does.
     */
    public PlatformChannelHandler(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Kind 11: the view goes in data and the dispatcher in extra, and the dispatcher's owner
     * becomes a new kind-11 dispatcher that points back here.
     */
    public PlatformChannelHandler(EngineView view, ChannelDispatcher dispatcher) {
        kind = 11;
        data = view;
        extra = dispatcher;
        dispatcher.owner = new ChannelDispatcher(11, this);
    }

    /**
     * Kind 5 for handleKeyEvent: the sender in data and a new CharacterMap in extra match the
     * casts made there.
     */
    public PlatformChannelHandler(KeyEventSender sender) {
        kind = 5;
        extra = new CharacterMap();
        data = sender;
    }

    /**
     * Kind 6: data starts as an empty map, which onMethodCalled returns until keyboard state
     * replaces it.
     */
    public PlatformChannelHandler(ChannelDispatcher handler) {
        kind = 6;
        extra = handler;
        data = new HashMap<>();
    }

    /**
     * Kind 15: the activity is used for strings, the package name, the cache directory and
     * starting share choosers.
     */
    public PlatformChannelHandler(MainActivity activity) {
        this.kind = 15;
        data = activity;
    }

    /**
     * Kind 10 gets a LongSparseArray and a PriorityQueue. Any other kind gets a ReentrantLock in
     * data and an insertion-ordered LinkedHashMap in extra.
     */
    public PlatformChannelHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                data = new LongSparseArray<>();
                extra = new PriorityQueue<>();
                return;
            default:
                data = new ReentrantLock();
                extra = new LinkedHashMap<>();
                return;
        }
    }

    /**
     * Kind 16: the view goes in extra and the input method manager in data. The view is configured
     * only on Android 13 and later, and the dispatcher's owner is set to this.
     */
    public PlatformChannelHandler(View view, InputMethodManager imm, ChannelDispatcher dispatcher) {
        this.kind = 16;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ViewSupport.configureView(view);
        }
        this.extra = view;
        this.data = imm;
        dispatcher.owner = this;
    }

    /**
     * Kind 8 stands for a method call, with the name in data and the arguments in extra, where
     * getArgument reads them.
     */
    public PlatformChannelHandler(String method, Object arguments) {
        kind = 8;
        data = method;
        extra = arguments;
    }

    /**
     * Kind 19 holds the text input dispatcher and a new kind-3 state object, which the int
     * constructor gives a lock and a LinkedHashMap.
     */
    public PlatformChannelHandler(TextInputDispatcher handler) {
        kind = 19;
        PlatformChannelHandler state = new PlatformChannelHandler(3);
        this.data = handler;
        this.extra = state;
    }

    /**
     * Takes extra before data, the reverse of the field order; onMessage relies on this order when
     * it builds kind-1 reply handlers.
     */
    public PlatformChannelHandler(int kind, Object extra, Object data) {
        this.kind = kind;
        this.extra = extra;
        this.data = data;
    }

    /**
     * Kind 14: binds flutter/processtext to a kind-22 dispatcher that refers back here. Only the
     * package manager is kept, and the binding is not stored.
     */
    public PlatformChannelHandler(MessageTransport transport, PackageManager packageManager) {
        kind = 14;
        ChannelDispatcher handler = new ChannelDispatcher(22, this);
        data = packageManager;
        new MethodChannelBinding(transport, "flutter/processtext", ChannelConfig.CODEC).setHandler(handler);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is and the
        // declared return is never reached. Callers write throw rethrow(e) to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
