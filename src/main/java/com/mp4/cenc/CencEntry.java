/*
 * Holds one sample's common-encryption data: an initialization vector and an optional list of
 * pairs, each giving a clear byte count and an encrypted byte count. getSize gives the serialized
 * length. createPair stores each pair in the narrowest of twelve private classes whose field
 * widths fit the two counts. equals and hashCode compare IVs by numeric value and pairs by their
 * counts.
 */
package com.mp4.cenc;

import java.math.BigInteger;
import java.util.Arrays;

public class CencEntry {
    /**
     * Starts as an empty IV rather than null, so getSize can read its length without a check.
     */
    public byte[] iv = new byte[0];
    /**
     * Null or empty means the entry has no subsample pairs and adds no pair bytes in getSize.
     */
    public Pair[] pairs = null;

    /**
     * Serialized size is the IV bytes plus, when there is at least one pair, 2 bytes for the pair
     * count and 6 bytes per pair (2 for the clear count, 4 for the encrypted count). Example: an
     * 8-byte IV with 3 pairs gives 8 + 2 + 18 = 28, while the same IV with no pairs gives 8.
     */
    public int getSize() {
        int size = iv.length;
        if (pairs != null && pairs.length > 0) {
            size += 2;
            size += pairs.length * 6;
        }
        return size;
    }

    /**
     * Chooses the class by comparing each count with the largest byte, short and int values, clear
     * first and then encrypted, so the narrowing casts in the chosen constructor keep the value.
     * Example: for clear 200 and encrypted 70000, 200 is above 127 but within 32767, so a short
     * clear field is used; 70000 is above 32767 but within the int range, so the result is
     * ShortIntPair. Clear is an int, so it never needs a long field.
     */
    public Pair createPair(int clear, long encrypted) {
        if (clear <= Byte.MAX_VALUE) {
            if (encrypted <= Byte.MAX_VALUE) {
                return new BytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new ByteShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new ByteIntPair(clear, encrypted);
            } else {
                return new ByteLongPair(clear, encrypted);
            }
        } else if (clear <= Short.MAX_VALUE) {
            if (encrypted <= Byte.MAX_VALUE) {
                return new ShortBytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new ShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new ShortIntPair(clear, encrypted);
            } else {
                return new ShortLongPair(clear, encrypted);
            }
        } else {
            if (encrypted <= Byte.MAX_VALUE) {
                return new IntBytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new IntShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new IntPair(clear, encrypted);
            } else {
                return new IntLongPair(clear, encrypted);
            }
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CencEntry entry = (CencEntry) o;

        // IVs compare by their signed numeric value, so arrays that differ only in leading zero
        // bytes, such as {0, 1} and {1}, count as equal, and an empty IV counts as 0.
        if (!ivValue(iv).equals(ivValue(entry.iv)))
            return false;
        // Arrays.equals compares pairs one by one through AbstractPair.equals, so both order and
        // length matter.
        if (pairs != null) {
            if (!Arrays.equals(pairs, entry.pairs)) return false;
        } else {
            if (entry.pairs != null) return false;
        }

        return true;
    }

    /**
     * BigInteger reads the bytes as a big-endian two's-complement number and cannot be built from
     * an empty array, so an empty IV maps to zero here.
     */
    private static BigInteger ivValue(byte[] iv) {
        return iv.length == 0 ? BigInteger.ZERO : new BigInteger(iv);
    }

    public int hashCode() {
        // Hashes the IV's numeric value, the one equals compares.
        int result = iv != null ? ivValue(iv).hashCode() : 0;
        // Pairs count through Arrays.hashCode, which uses each pair's hashCode, so equal pair
        // arrays hash the same.
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    public String toString() {
        return "Entry{" +
                "iv=" + com.coremedia.iso.Hex.encodeHex(iv) +
                ", pairs=" + Arrays.toString(pairs) +
                '}';
    }

    /**
     * Base for the pair classes; equality, hashing and printing use only the two getters, so every
     * subclass shares them.
     */
    private abstract class AbstractPair implements Pair {
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requiring the same class fits createPair, because equal counts always lead it to the
            // same class, so pairs it built with equal counts pass this check.
            if (o == null || getClass() != o.getClass()) return false;

            Pair pair = (Pair) o;

            if (getClearSize() != pair.getClearSize()) return false;
            if (getEncryptedSize() != pair.getEncryptedSize()) return false;

            return true;
        }

        public int hashCode() {
            // Folds the long encrypted count into an int by xoring its high and low halves.
            // Example: clear 5 and encrypted 100 give 31*5 + 100 = 255.
            return 31 * getClearSize() + (int) (getEncryptedSize() ^ (getEncryptedSize() >>> 32));
        }

        public String toString() {
            // Printed as P(clear|encrypted), for example P(5|100).
            return "P(" + getClearSize() + "|" + getEncryptedSize() + ")";
        }
    }

    /**
     * Chosen when both counts are at most 127, so each fits in a byte.
     */
    private class BytePair extends CencEntry.AbstractPair {
        private byte clearSize;

        public int getClearSize() {
            return clearSize;
        }

        private byte encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public BytePair(int clearSize, long encryptedSize) {
            this.clearSize = (byte) clearSize;
            this.encryptedSize = (byte) encryptedSize;
        }
    }

    private class ShortBytePair extends CencEntry.AbstractPair {
        private short clearSize;

        public int getClearSize() {
            return clearSize;
        }

        private byte encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public ShortBytePair(int clearSize, long encryptedSize) {
            this.clearSize = (short) clearSize;
            this.encryptedSize = (byte) encryptedSize;
        }
    }

    private class IntBytePair extends CencEntry.AbstractPair {
        private int clearSize;

        public int getClearSize() {
            return clearSize;
        }

        private byte encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public IntBytePair(int clearSize, long encryptedSize) {
            this.clearSize = clearSize;
            this.encryptedSize = (byte) encryptedSize;
        }
    }

    private class ByteShortPair extends CencEntry.AbstractPair {
        private byte clearSize;

        public int getClearSize() {
            return clearSize;
        }

        private short encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public ByteShortPair(int clearSize, long encryptedSize) {
            this.clearSize = (byte) clearSize;
            this.encryptedSize = (short) encryptedSize;
        }
    }

    private class ShortPair extends CencEntry.AbstractPair {
        private short clearSize;

        public ShortPair(int clearSize, long encryptedSize) {
            this.clearSize = (short) clearSize;
            this.encryptedSize = (short) encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private short encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    private class IntShortPair extends CencEntry.AbstractPair {
        private int clearSize;

        public IntShortPair(int clearSize, long encryptedSize) {
            this.clearSize = clearSize;
            this.encryptedSize = (short) encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private short encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    private class ByteIntPair extends CencEntry.AbstractPair {
        private byte clearSize;

        public ByteIntPair(int clearSize, long encryptedSize) {
            this.clearSize = (byte) clearSize;
            this.encryptedSize = (int) encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private int encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    private class ShortIntPair extends CencEntry.AbstractPair {
        private short clearSize;

        public ShortIntPair(int clearSize, long encryptedSize) {
            this.clearSize = (short) clearSize;
            this.encryptedSize = (int) encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private int encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    private class ByteLongPair extends CencEntry.AbstractPair {
        private byte clearSize;

        public ByteLongPair(int clearSize, long encryptedSize) {
            this.clearSize = (byte) clearSize;
            this.encryptedSize = encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private long encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    private class ShortLongPair extends CencEntry.AbstractPair {
        private short clearSize;

        public ShortLongPair(int clearSize, long encryptedSize) {
            this.clearSize = (short) clearSize;
            this.encryptedSize = encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private long encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    /**
     * Widest variant: chosen when clear is above 32767 and encrypted is above the int range.
     */
    private class IntLongPair extends CencEntry.AbstractPair {
        private int clearSize;

        public IntLongPair(int clearSize, long encryptedSize) {
            this.clearSize = clearSize;
            this.encryptedSize = encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private long encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    /**
     * Chosen when clear is above 32767 and encrypted fits an int; the (int) cast keeps the value
     * because createPair checked the range.
     */
    private class IntPair extends CencEntry.AbstractPair {
        private int clearSize;

        public IntPair(int clearSize, long encryptedSize) {
            this.clearSize = clearSize;
            this.encryptedSize = (int) encryptedSize;
        }

        public int getClearSize() {
            return clearSize;
        }

        private int encryptedSize;

        public long getEncryptedSize() {
            return encryptedSize;
        }
    }

    /**
     * Read-only view of one subsample: bytes left in clear, then bytes encrypted. The encrypted
     * getter returns a long whatever width the implementing class stores.
     */
    public interface Pair {
        int getClearSize();

        long getEncryptedSize();
    }
}
