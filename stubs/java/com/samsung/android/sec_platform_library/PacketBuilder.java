package com.samsung.android.sec_platform_library;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the vendor platform library's OEM RIL packet builder: main command, sub command,
 * the whole length as a big-endian short, then the data bytes.
 */
public class PacketBuilder {
    private final byte mMain;
    private final byte mSub;
    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();

    public PacketBuilder(byte main, byte sub) {
        mMain = main;
        mSub = sub;
    }

    public PacketBuilder addData(byte data) {
        mData.write(data);
        return this;
    }

    public byte[] getPacket() {
        int length = 4 + mData.size();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(mMain);
        packet.write(mSub);
        packet.write((length >> 8) & 0xff);
        packet.write(length & 0xff);
        packet.write(mData.toByteArray(), 0, mData.size());
        return packet.toByteArray();
    }
}
