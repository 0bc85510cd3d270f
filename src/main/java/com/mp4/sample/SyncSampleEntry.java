package com.mp4.sample;

import com.a.a.e;
import com.a.a.f;

import java.nio.ByteBuffer;

/**
 * Payload is exactly one byte, so b() allocates a single byte.
 */
public class SyncSampleEntry extends com.b.a.b.b.b.b_2 {
    int reserved;
    int nalUnitType;

    @Override
    public String a() {
        return "sync";
    }

    @Override
    public void a(ByteBuffer content) {
        // upper two bits are reserved, the lower six hold the NAL unit type
        int b1 = e.d(content);
        reserved = (b1 & 0xC0) >> 6;
        nalUnitType = b1 & 0x3f;

    }

    @Override
    public ByteBuffer b() {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        // Matches the parse only while reserved is 0..3 and nalUnitType is 0..63: reserved 1 with
        // type 5 gives 64 + 5 = 69.
        f.c(buffer, (reserved << 6) + nalUnitType);
        // Rewind so callers read from position 0.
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
