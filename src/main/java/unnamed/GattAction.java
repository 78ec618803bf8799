/*
 * A single method that takes and returns Object; implementations define what both mean.
 */
package unnamed;

/** An operation on a connected BluetoothGatt. */
public interface GattAction {
    Object writeCharacteristic(Object target);
}
