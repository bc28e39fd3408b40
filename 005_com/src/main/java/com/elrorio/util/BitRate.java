package com.elrorio.util;

/**
 * Represents Bit-rate.
 */
public class BitRate implements Comparable<BitRate> {

    public final long        value;
    public final BitRateUnit unit;

    private static final String[] strings;

    // Decodes the string constants of this class.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (49 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    public static BitRate ofBits(long value) {
        return new BitRate(value, BitRateUnit.BIT_PER_SECOND);
    }

    public static BitRate ofKilobits(long value) {
        return new BitRate(value, BitRateUnit.KBIT_PER_SECOND);
    }

    public static BitRate ofMegabits(long value) {
        return new BitRate(value, BitRateUnit.MBIT_PER_SECOND);
    }

    public static BitRate ofGigabits(long value) {
        return new BitRate(value, BitRateUnit.GBIT_PER_SECOND);
    }

    public BitRate(long value, BitRateUnit unit) {
        this.value = value;
        ArgChecks.checkNotNull(unit);
        this.unit = unit;
    }

    public long toBits() {
        return value * unit.factor;
    }

    @Override
    public int compareTo(BitRate bitRate) {
        long bits = toBits();
        long bitRateBits = bitRate.toBits();
        if (bits < bitRateBits) {
            return -1;
        } else {
            return (bits == bitRateBits) ? 0 : 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BitRate bitRate = (BitRate)o;
        return compareTo(bitRate) == 0;
    }

    @Override
    public int hashCode() {
        int result = (int)(value ^ (value >>> 32));
        result = 31 * result + unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[0]).append(value);
        sb.append(strings[1]).append(unit);
        sb.append('}');
        return sb.toString();
    }
}
