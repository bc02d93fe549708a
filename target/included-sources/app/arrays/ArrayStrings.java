package app.arrays;

/**
 * Public entry points that delegate to the package-private base implementations.
 */
public abstract class ArrayStrings extends ArrayStringsBase {
    public static String byteArrayToString(byte[] bArr) {
        return ArrayStringsBase.byteArrayToString(bArr);
    }

    public static String intArrayToString(int[] iArr) {
        return ArrayStringsBase.intArrayToString(iArr);
    }

    public static String shortArrayToString(short[] sArr) {
        return ArrayStringsBase.shortArrayToString(sArr);
    }

    public static String longArrayToString(long[] jArr) {
        return ArrayStringsBase.longArrayToString(jArr);
    }
}
