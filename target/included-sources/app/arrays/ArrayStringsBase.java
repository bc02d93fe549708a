package app.arrays;

import e2.p_2;
import e2.r_2;
import e2.t_2;
import e2.w_2;

import f2.k_2;

/**
 * Each method joins the elements with ", " inside brackets. A null array yields the text "null"
 * instead of throwing. Example: {1, 2} gives "[1, 2]".
 */
abstract class ArrayStringsBase extends ArrayStringsCore {
    public static String byteArrayToString(byte[] bArr) {
        String str;
        if (bArr != null) {
            String str2 = k_2.r(p_2.a(bArr), ", ", "[", "]", 0, null, null, 56, null);
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        // Also reached if the join returns null.
        str = "null";
        return str;
    }

    public static String intArrayToString(int[] iArr) {
        String str;
        if (iArr != null) {
            String str2 = k_2.r(r_2.a(iArr), ", ", "[", "]", 0, null, null, 56, null);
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
            String str2 = k_2.r(w_2.a(sArr), ", ", "[", "]", 0, null, null, 56, null);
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
            String str2 = k_2.r(t_2.a(jArr), ", ", "[", "]", 0, null, null, 56, null);
            if (str2 != null) {
                str = str2;
                return str;
            }
        }
        str = "null";
        return str;
    }
}
