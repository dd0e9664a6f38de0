/*
 * Turns a raw Bluetooth LE advertising payload into the service UUIDs it lists and its complete
 * local name. It walks the bytes one AD structure at a time and reads multi-byte values
 * little-endian. Structures of any other type are skipped by their length. A null payload gives an
 * empty UUID list and a null name.
 */
package com.dornenex.hetai_bleapi.api.utils;

import com.dornenex.hetai_bleapi.api.bean.BleAdvertisedData;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BleUtil {

    public static BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
        List uuids = new ArrayList();
        String name = null;
        if(advertisedData == null) {
            return new BleAdvertisedData(uuids, (String)null);
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);

            // Each AD structure: length byte (type + data), type byte, data
            while(buffer.remaining() > 2) {
                int length = buffer.get() & 0xFF;
                // A zero length marks padding at the end of the payload, and a length past the
                // remaining bytes means the structure is cut short. Either case stops the walk and
                // keeps what was gathered so far.
                if(length == 0 || length > buffer.remaining()) {
                    break;
                }

                byte type = buffer.get();
                byte[] nameBytes;
                switch(type) {
                    case 2:
                    case 3:
                        // 16-bit service UUIDs
                        while(length >= 2) {
                            // Example: bytes 0D 18 read little-endian give 0x180D, which is placed
                            // into the Bluetooth base UUID as
                            // 0000180d-0000-1000-8000-00805f9b34fb. Because length still counts
                            // the type byte, a length of 3 yields one UUID and the loop stops at
                            // 1.
                            uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", new Object[]{Short.valueOf(buffer.getShort())})));
                            length -= 2;
                        }
                        break;
                    case 6:
                    case 7:
                        // 128-bit service UUIDs
                        while(length >= 16) {
                            // The lower 64 bits come first in the little-endian payload, so they
                            // are read before the upper half.
                            long leastSigBits = buffer.getLong();
                            long mostSigBits = buffer.getLong();
                            uuids.add(new UUID(mostSigBits, leastSigBits));
                            length -= 16;
                        }
                        break;
                    case 8:
                    default:
                        // Type 8 and every unhandled type are skipped by advancing past their
                        // data, which is length minus the type byte already read.
                        buffer.position(buffer.position() + length - 1);
                        break;
                    case 9:
                        // Complete local name
                        nameBytes = new byte[length - 1];
                        buffer.get(nameBytes);

                        try {
                            name = new String(nameBytes, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
            }

            return new BleAdvertisedData(uuids, name);
        }
    }
}
