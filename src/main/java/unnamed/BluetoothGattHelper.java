/*
 * Looks up a GATT characteristic by service UUID and characteristic UUID, and returns the first
 * one whose property bits overlap the requested mask. A missing service and a missing match both
 * end in the same IllegalArgumentException.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public final class BluetoothGattHelper {
    /** The service's characteristic with any of the property bits; none throws, naming it. */
    public static BluetoothGattCharacteristic findCharacteristic(
            BluetoothGatt gatt, UUID service, UUID characteristic, int properties) {
        BluetoothGattService gattService = gatt.getService(service);
        if (gattService != null)
            for (BluetoothGattCharacteristic c : gattService.getCharacteristics())
                if (c.getUuid().equals(characteristic) && (c.getProperties() & properties) != 0) return c;
        throw new IllegalArgumentException("No characteristic " + characteristic + " with properties "
                + properties + " in service " + service);
    }
}
