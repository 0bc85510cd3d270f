/*
 * Pins down CencEntry, which keeps each clear/encrypted size pair in the narrowest Java types that
 * fit, and SyncSampleEntry, which reads and writes one byte. The tests cover the chosen pair
 * classes, the byte sizes, equality, hashing and text of each.
 */
package com.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mp4.cenc.CencEntry;
import com.mp4.sample.SyncSampleEntry;

import org.junit.Test;

import java.nio.ByteBuffer;

public class Mp4EntryTest {

    /**
     * Also checks that the pair gives both sizes back unchanged, whatever types it chose.
     */
    private static String width(CencEntry entry, int clear, long encrypted) {
        CencEntry.Pair pair = entry.createPair(clear, encrypted);
        assertEquals(clear, pair.getClearSize());
        assertEquals(encrypted, pair.getEncryptedSize());
        return pair.getClass().getSimpleName();
    }

    @Test
    public void createPairPicksTheNarrowestWidths() {
        CencEntry e = new CencEntry();
        // 100 fits a signed byte, 200 needs a short, 70000 needs an int, and this value, one past
        // Integer.MAX_VALUE, needs a long.
        long big = Integer.MAX_VALUE + 1L;
        assertEquals("BytePair", width(e, 10, 100));
        assertEquals("ByteShortPair", width(e, 10, 200));
        assertEquals("ByteIntPair", width(e, 10, 70000));
        assertEquals("ByteLongPair", width(e, 10, big));
        assertEquals("ShortBytePair", width(e, 200, 100));
        assertEquals("ShortPair", width(e, 200, 200));
        assertEquals("ShortIntPair", width(e, 200, 70000));
        assertEquals("ShortLongPair", width(e, 200, big));
        assertEquals("IntBytePair", width(e, 70000, 100));
        assertEquals("IntShortPair", width(e, 70000, 200));
        assertEquals("IntPair", width(e, 70000, 70000));
        assertEquals("IntLongPair", width(e, 70000, big));
    }

    @Test
    public void sizeCountsPairsOnlyWhenThereAreSome() {
        CencEntry e = new CencEntry();
        e.iv = new byte[8];
        assertEquals(8, e.getSize());
        e.pairs = new CencEntry.Pair[0];
        assertEquals(8, e.getSize());
        // 28 = 8 IV bytes + a 2-byte pair count + 3 pairs of 6 bytes (2 clear, 4 encrypted),
        // whatever Java types hold them; with no pairs, null or empty, the count is left out.
        e.pairs = new CencEntry.Pair[]{e.createPair(1, 2), e.createPair(3, 4), e.createPair(5, 6)};
        assertEquals(28, e.getSize());
    }

    @Test
    public void equalityIgnoresLeadingZeroBytesOfTheIvAndTextShowsHex() {
        CencEntry a = new CencEntry();
        a.iv = new byte[]{0, 1};
        a.pairs = new CencEntry.Pair[]{a.createPair(1, 2)};
        CencEntry b = new CencEntry();
        b.iv = new byte[]{1};
        b.pairs = new CencEntry.Pair[]{b.createPair(1, 2)};
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(new CencEntry(), new CencEntry());
        b.pairs = null;
        assertNotEquals(a, b);
        assertEquals("Entry{iv=01, pairs=null}", b.toString());
    }

    @Test
    public void syncSampleEntryReadsAndWritesItsByte() {
        SyncSampleEntry entry = new SyncSampleEntry();
        // 0x45 is 01 000101 in bits: the top two give reserved = 1 and the low six give
        // nalUnitType = 5.
        entry.parse(ByteBuffer.wrap(new byte[]{(byte) 0x45}));

        assertEquals("sync", entry.getType());
        assertEquals("SyncSampleEntry{reserved=1, nalUnitType=5}", entry.toString());
        assertEquals(0x45, entry.get().get(0));
        assertEquals(1, entry.size());
    }
}
