package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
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
    // 4 is PROPERTY_WRITE_NO_RESPONSE and 8 is PROPERTY_WRITE.
    boolean supportsWriteWithoutResponse =
        (characteristic.getProperties() & 4) != 0;
    boolean supportsWriteWithResponse =
        (characteristic.getProperties() & 8) != 0;

    int writeType;
    // Write type 2 (default, with response) is used when a response is wanted and supported, or
    // when no-response writes are unsupported. Otherwise 1 (no response) is used. For example,
    // properties 8 with withResponse false gives 2.
    if ((withResponse && supportsWriteWithResponse) || !supportsWriteWithoutResponse) {
      writeType = 2;
    } else {
      writeType = 1;
    }

    boolean success;
    byte[] data = value;
    if (Build.VERSION.SDK_INT >= 33) {
      // On API 33 and above, the status code 0 means success.
      success = gatt.writeCharacteristic(characteristic, data, writeType) == 0;
    } else {
      characteristic.setWriteType(writeType);
      characteristic.setValue(data);
      success = gatt.writeCharacteristic(characteristic);
    }
    return success;
  }
}
