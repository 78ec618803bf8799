/*
 * Writes a byte value to one GATT characteristic found by service and characteristic UUID. The
 * write type comes from the characteristic's properties and the caller's wish for a response.
 * writeCharacteristic takes the BluetoothGatt as an untyped target and returns whether the write
 * was started. It uses the status-code API on Android 13 and later and the setter-based API before
 * that.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import java.util.UUID;

public final class GattCharacteristicWriter implements GattAction {
  public final UUID serviceUuid;
  public final UUID characteristicUuid;
  public final boolean withResponse;
  public final byte[] value;

  public GattCharacteristicWriter(
      BluetoothGattHelper helper,
      UUID serviceUuid,
      UUID characteristicUuid,
      boolean withResponse,
      byte[] value) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.withResponse = withResponse;
    this.value = value;
  }

  @Override
  public final Object writeCharacteristic(Object target) {
    BluetoothGatt gatt = (BluetoothGatt) target;
    BluetoothGattCharacteristic characteristic =
        BluetoothGattHelper.findCharacteristic(gatt, serviceUuid, characteristicUuid, 12);
    // Both flags come from the same property bitmask, and a characteristic may set either, both or
    // neither.
    boolean supportsWriteWithoutResponse =
        (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    boolean supportsWriteWithResponse =
        (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;

    int writeType;
    // The default write type (with response) is used when a response is wanted and supported, or
    // when no-response writes are unsupported. Otherwise no response is asked for. For example,
    // PROPERTY_WRITE alone with withResponse false gives the default type.
    if ((withResponse && supportsWriteWithResponse) || !supportsWriteWithoutResponse) {
      writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    } else {
      writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    boolean success;
    // From Android 13 the value and type are passed in the call, and success means the returned
    // status equals SUCCESS.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      success = gatt.writeCharacteristic(characteristic, value, writeType) == BluetoothStatusCodes.SUCCESS;
    } else {
      // The older call sends whatever is stored on the characteristic, so type and value must be
      // set before it.
      characteristic.setWriteType(writeType);
      characteristic.setValue(value);
      success = gatt.writeCharacteristic(characteristic);
    }
    // True means only that the request was accepted; the write's outcome arrives later through the
    // GATT callback.
    return success;
  }
}
