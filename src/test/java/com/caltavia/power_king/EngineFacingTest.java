/*
 * Drives the engine-facing pieces one at a time. The tests cover a method-channel handler
 * answering through the channel codec, key events reaching the Dart side and the keyboard state,
 * the Dart reply deciding whether a key was handled, the system-chrome parsers, and the GATT
 * write-type choice. The codec and key tests reset statics with freshEngine and then call in
 * through AppTestSupport.call. The key-reply test builds its own transport so it can answer later,
 * and the GATT test installs RecordingGatt to see which write type is used.
 */
package com.caltavia.power_king;

import static com.caltavia.power_king.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import unnamed.AppGlobals;
import unnamed.BluetoothGattHelper;
import unnamed.ChannelBinding;
import unnamed.ChromeStyle;
import unnamed.GattCharacteristicWriter;
import unnamed.KeyEventSender;
import unnamed.MessageCoder;
import unnamed.MessageTransport;
import unnamed.MethodChannelBinding;
import unnamed.ChannelConfig;
import unnamed.PlatformChannelHandler;
import unnamed.RawReply;
import unnamed.UiOverlay;
import unnamed.ViewListener;

@RunWith(RobolectricTestRunner.class)
public class EngineFacingTest {
    @Test
    public void methodCallsAreDecodedAndAnsweredWithTheChannelCodec() throws Exception {
        AppTestSupport.freshEngine();
        // The handler is bound to the engine that AppGlobals.getEngine returns after the reset,
        // and call reaches it through AppGlobals.engine.dartRunner on channel "test".
        new MethodChannelBinding(AppGlobals.getEngine(RuntimeEnvironment.getApplication()).dartRunner, "test", ChannelConfig.CODEC)
                .setHandler((c, result) -> {
                    // The method name arrives in data, because send builds the call from (method,
                    // args).
                    switch ((String) c.data) {
                        case "echo": result.success(c.getArgument("v")); break;
                        case "fail": result.error("bad", "no", List.of(1)); break;
                        case "throw": throw new IllegalStateException("boom");
                        default: result.notImplemented();
                    }
                });
        // A success reply wraps the result in a one-element list, so echoing [1, "a", {k: true}]
        // decodes as [[1, a, {k=true}]].
        assertEquals("[[1, a, {k=true}]]", String.valueOf(call("test", "echo", Map.of("v", List.of(1, "a", Map.of("k", true))))));
        // An error reply is the three-element list [code, message, details].
        assertEquals("[bad, no, [1]]", String.valueOf(call("test", "fail", null)));
        // notImplemented produces a reply that decodes to null.
        assertNull(call("test", "other", null));
        // An uncaught exception in the handler still gets a reply: an error with code "error", the
        // exception message, and a details string beginning with the exception's toString.
        List<?> thrown = (List<?>) call("test", "throw", null);
        assertEquals(List.of("error", "boom"), thrown.subList(0, 2));
        assertTrue(((String) thrown.get(2)).startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void keysReachBothRespondersAndTheKeyboardState() throws Exception {
        AppTestSupport.RecordingJni jni = AppTestSupport.freshEngine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The arguments are downTime 0, eventTime 0, down, KEYCODE_A, repeat 0, Shift held, device
        // 0, scan code 30, so the character is "A" while plainCodePoint stays the unshifted 'a'.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON, 0, 30));

        // Only the last message is checked, so anything sent while the activity was set up does
        // not matter.
        Object[] sent = jni.sent.get(jni.sent.size() - 1);
        assertEquals("flutter/keyevent", sent[0]);
        Map<?, ?> message = (Map<?, ?>) sent[1];
        assertEquals("keydown", message.get("type"));
        assertEquals("android", message.get("keymap"));
        assertEquals(KeyEvent.KEYCODE_A, message.get("keyCode"));
        assertEquals(30, message.get("scanCode"));
        assertEquals(KeyEvent.META_SHIFT_ON, message.get("metaState"));
        assertEquals("A", message.get("character"));
        assertEquals((int) 'a', message.get("plainCodePoint"));
        // While the key is down the state holds one entry keyed by its scan code 30, wrapped in
        // the one-element success list.
        assertEquals("[{30=29}]", String.valueOf(call("flutter/keyboard", "getKeyboardState", null)));

        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30));
        assertEquals("keyup", ((Map<?, ?>) jni.sent.get(jni.sent.size() - 1)[1]).get("type"));
        // Releasing the key removes the entry, leaving an empty map.
        assertEquals("[{}]", String.valueOf(call("flutter/keyboard", "getKeyboardState", null)));
        assertNull(call("flutter/keyboard", "other", null));
    }

    @Test
    public void theDartSidesAnswerDecidesWhetherAKeyWasHandled() {
        List<RawReply> replies = new ArrayList<>();
        MessageTransport transport = new MessageTransport() {
            @Override
            public void send(String channel, ByteBuffer message, RawReply reply) {
                replies.add(reply);
            }

            @Override
            public void setMessageHandler(String channel, ViewListener handler) {
            }
        };
        MessageCoder coder = new MessageCoder();
        PlatformChannelHandler responder = new PlatformChannelHandler(
                new KeyEventSender(new ChannelBinding(transport, "flutter/keyevent", coder)));
        List<Boolean> results = new ArrayList<>();

        responder.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B), results::add);
        // A reply of {"handled": true} makes the callback report true.
        replies.get(0).reply(coder.encodeMessage(Map.of("handled", true)));
        responder.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B), results::add);
        // A null reply counts as not handled.
        replies.get(1).reply(null);
        // ACTION_MULTIPLE is answered with false straight away and no message is sent, which the
        // replies count of 2 confirms.
        responder.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B), results::add);
        assertEquals(List.of(true, false, false), results);
        assertEquals(2, replies.size());
    }

    @Test
    public void systemChromeParsers() throws Exception {
        // The parsers are static and are called with null as their first argument. The expected
        // values are pinned exactly: an empty array gives -1, and an unknown orientation name
        // gives 0.
        assertEquals(1, PlatformChannelHandler.parseDeviceOrientations(null, new JSONArray("[\"DeviceOrientation.portraitUp\"]")));
        assertEquals(12, PlatformChannelHandler.parseDeviceOrientations(null,
                new JSONArray("[\"DeviceOrientation.portraitUp\", \"DeviceOrientation.portraitDown\"]")));
        assertEquals(11, PlatformChannelHandler.parseDeviceOrientations(null,
                new JSONArray("[\"DeviceOrientation.landscapeLeft\", \"DeviceOrientation.landscapeRight\"]")));
        assertEquals(-1, PlatformChannelHandler.parseDeviceOrientations(null, new JSONArray()));
        assertEquals(0, PlatformChannelHandler.parseDeviceOrientations(null, new JSONArray("[\"DeviceOrientation.up\"]")));

        // Overlays keep the input order.
        assertEquals(List.of(UiOverlay.BOTTOM_OVERLAYS, UiOverlay.TOP_OVERLAYS), PlatformChannelHandler.parseSystemUiOverlays(null,
                new JSONArray("[\"SystemUiOverlay.bottom\", \"SystemUiOverlay.top\"]")));
        // A single unknown entry makes the whole overlay result null.
        assertNull(PlatformChannelHandler.parseSystemUiOverlays(null, new JSONArray("[\"SystemUiOverlay.top\", \"x\"]")));

        assertEquals(1, PlatformChannelHandler.parseSystemUiMode(null, "SystemUiMode.leanBack"));
        assertEquals(4, PlatformChannelHandler.parseSystemUiMode(null, "SystemUiMode.edgeToEdge"));
        assertEquals(0, PlatformChannelHandler.parseSystemUiMode(null, "SystemUiMode.none"));

        // Keys missing from the JSON leave the colours and the contrast flag null, while
        // statusBarIconBrightness comes back as 0.
        ChromeStyle style = PlatformChannelHandler.parseSystemChromeStyle(null,
                new JSONObject("{\"statusBarColor\": 255, \"systemNavigationBarIconBrightness\": \"Brightness.dark\"}"));
        assertEquals(Integer.valueOf(255), style.statusBarColor);
        assertEquals(0, style.statusBarIconBrightness);
        assertEquals(2, style.systemNavigationBarIconBrightness);
        assertNull(style.systemNavigationBarColor);
        assertNull(style.systemStatusBarContrastEnforced);

        // The five arguments map in order to text, selectionBase, selectionExtent, composingBase
        // and composingExtent, and -1 passes through unchanged.
        assertEquals(Map.of("text", "ab", "selectionBase", 1, "selectionExtent", 2, "composingBase", -1, "composingExtent", -1),
                PlatformChannelHandler.createEditingState("ab", 1, 2, -1, -1));
    }

    /** Robolectric's BluetoothGatt ignores the write type on API 33 and later: this keeps it. */
    @Implements(BluetoothGatt.class)
    public static class RecordingGatt extends ShadowBluetoothGatt {
        /**
         * Static so the test can read it without a handle on the shadow; each write overwrites it,
         * so it must be read straight after each call.
         */
        static int writeType;

        @Implementation
        @Override
        protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int type) {
            writeType = type;
            // Still delegates, so the shadow's own result, set later with
            // setWriteCharacteristicResult, decides the return value.
            return super.writeCharacteristic(characteristic, value, type);
        }
    }

    @Test
    @Config(shadows = RecordingGatt.class)
    public void gattWriteChoosesTheWriteTypeAndNamesAMissingCharacteristic() {
        UUID serviceId = UUID.randomUUID();
        UUID withResponse = UUID.randomUUID();
        UUID both = UUID.randomUUID();
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The two characteristics differ only in their properties, 8 and 12, which is what the
        // writer's choice of write type depends on in the checks below.
        service.addCharacteristic(new BluetoothGattCharacteristic(withResponse, 8, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(both, 12, 0));
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() { });
        shadowOf(gatt).addDiscoverableService(service);
        // After discovery the added service is among the gatt's services, which the writers look
        // up by serviceId.
        gatt.discoverServices();
        BluetoothGattHelper helper = new BluetoothGattHelper();
        byte[] value = {1, 2};

        // The writer returns a Boolean true on success. For withResponse the recorded type is 2
        // even when the flag is false.
        assertEquals(true, new GattCharacteristicWriter(helper, serviceId, withResponse, false, value).writeCharacteristic(gatt));
        assertEquals(2, RecordingGatt.writeType);
        // For both, the flag picks the type: false records 1 and true records 2.
        new GattCharacteristicWriter(helper, serviceId, both, false, value).writeCharacteristic(gatt);
        assertEquals(1, RecordingGatt.writeType);
        new GattCharacteristicWriter(helper, serviceId, both, true, value).writeCharacteristic(gatt);
        assertEquals(2, RecordingGatt.writeType);

        // Once the shadow reports a non-zero status, writeCharacteristic returns false instead of
        // throwing.
        shadowOf(gatt).setWriteCharacteristicResult(257);
        assertFalse((Boolean) new GattCharacteristicWriter(helper, serviceId, both, true, value).writeCharacteristic(gatt));
        UUID missing = UUID.randomUUID();
        // A characteristic not in the service throws a RuntimeException whose message contains the
        // missing UUID.
        Exception e = assertThrows(RuntimeException.class,
                () -> new GattCharacteristicWriter(helper, serviceId, missing, true, value).writeCharacteristic(gatt));
        assertTrue(e.getMessage().contains(missing.toString()));
    }
}
