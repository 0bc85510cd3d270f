/*
 * Sample-group entry of type sync that holds a two-bit reserved field and a six-bit NAL unit type,
 * read from one byte and written back to one byte.
 */
package com.mp4.sample;

import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.boxes.mp4.samplegrouping.GroupEntry;

import java.nio.ByteBuffer;

/**
 * Payload is exactly one byte, so get() allocates a single byte.
 */
public class SyncSampleEntry extends GroupEntry {
    int reserved;
    int nalUnitType;

    @Override
    public String getType() {
        return "sync";
    }

    @Override
    public void parse(ByteBuffer content) {
        // upper two bits are reserved, the lower six hold the NAL unit type
        int b1 = IsoTypeReader.readUInt8(content);
        // Example: the byte 0x45 gives reserved 1 and NAL unit type 5.
        reserved = (b1 & 0xC0) >> 6;
        nalUnitType = b1 & 0x3f;

    }

    @Override
    public ByteBuffer get() {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        // Rebuilds the byte with reserved in the top two bits plus the type, so reserved 1 and
        // type 5 give 0x45 again.
        IsoTypeWriter.writeUInt8(buffer, (reserved << 6) + nalUnitType);
        // Rewinding sets the position back to 0, so the caller reads the byte just written.
        buffer.rewind();
        return buffer;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncSampleEntry that = (SyncSampleEntry) o;

        if (nalUnitType != that.nalUnitType) return false;
        if (reserved != that.reserved) return false;

        return true;
    }

    public int hashCode() {
        int result = reserved;
        result = 31 * result + nalUnitType;
        return result;
    }

    public String toString() {
        return "SyncSampleEntry{" +
                "reserved=" + reserved +
                ", nalUnitType=" + nalUnitType +
                '}';
    }
}
