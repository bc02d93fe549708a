/*
 * Renders primitive arrays as bracketed, comma-separated text, reading every element as unsigned,
 * and returns the literal "null" for a null array. The four methods have the same shape and differ
 * only in how one element is converted.
 */
package app.arrays;

import kotlin.collections.ArraysKt;

abstract class ArrayStringsBase {
    public static String byteArrayToString(byte[] bArr) {
        String str;
        if (bArr != null) {
            // A limit of -1 means no truncation, so the "..." marker never appears.
            // Byte.toUnsignedInt makes (byte) -1 print as 255, so {-1, 0} becomes "[255, 0]".
            String str2 = ArraysKt.joinToString(bArr, ", ", "[", "]", -1, "...", b -> String.valueOf(Byte.toUnsignedInt(b)));
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        str = "null";
        return str;
    }

    public static String intArrayToString(int[] iArr) {
        String str;
        if (iArr != null) {
            // Integer.toUnsignedString turns -1 into 4294967295 instead of "-1".
            String str2 = ArraysKt.joinToString(iArr, ", ", "[", "]", -1, "...", i -> Integer.toUnsignedString(i));
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        str = "null";
        return str;
    }

    public static String shortArrayToString(short[] sArr) {
        String str;
        if (sArr != null) {
            // Short.toUnsignedInt maps (short) -1 to 65535.
            String str2 = ArraysKt.joinToString(sArr, ", ", "[", "]", -1, "...", s -> String.valueOf(Short.toUnsignedInt(s)));
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        str = "null";
        return str;
    }

    public static String longArrayToString(long[] jArr) {
        String str;
        if (jArr != null) {
            // Long.toUnsignedString maps -1L to 18446744073709551615.
            String str2 = ArraysKt.joinToString(jArr, ", ", "[", "]", -1, "...", j -> Long.toUnsignedString(j));
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        str = "null";
        return str;
    }
}
