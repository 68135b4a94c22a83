/*
 * Names printer link types, each with a fixed byte code.
 */
package app.printer;

public enum ConnectionType {
    SPI((byte)0),
    COM((byte)1),
    BLUETOOTH((byte)2),
    USB((byte)3),
    IIC((byte)5);

    public byte code;

    ConnectionType(byte code) {
        this.code = code;
    }
}
