package app.time

import android.os.Parcel
import android.os.Parcelable

/**
 * A time of day (hour 0-23, minute 0-59, second 0-59). Stored in preferences and the export file
 * as its string form "HH:mm" (":ss" is added only when the second is set), read back by [parse].
 */
data class TimeValue(var hour: Int = 0, var minute: Int = 0, var second: Int = 0) : Parcelable {

    override fun toString(): String {
        // Locale.US keeps ASCII digits whatever the default locale, so parse can read the text
        // back. 7:05 gives "07:05"; with second 9 it gives "07:05:09".
        val text = String.format(java.util.Locale.US, "%02d:%02d", hour, minute)
        return if (second != 0) text + String.format(java.util.Locale.US, ":%02d", second) else text
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Hour, minute, second. CREATOR reads them back in the same order.
        dest.writeInt(hour)
        dest.writeInt(minute)
        dest.writeInt(second)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeValue> = object : Parcelable.Creator<TimeValue> {
            override fun createFromParcel(source: Parcel): TimeValue =
                TimeValue(source.readInt(), source.readInt(), source.readInt())

            override fun newArray(size: Int): Array<TimeValue?> = arrayOfNulls(size)
        }

        /**
         * Parses "H:mm" or "H:mm:ss"; throws IllegalArgumentException for any other text or a
         * field out of range.
         */
        @JvmStatic
        fun parse(text: String): TimeValue {
            val parts = text.trim().split(":")
            // "07:05" has two parts, "07:05:09" three.
            require(parts.size == 2 || parts.size == 3) { "Not a time: $text" }
            // toInt throws NumberFormatException, an IllegalArgumentException. Digit count is not
            // checked, so "7:5" parses as 7:05.
            val hour = parts[0].toInt()
            val minute = parts[1].toInt()
            val second = if (parts.size == 3) parts[2].toInt() else 0
            require(hour in 0..23 && minute in 0..59 && second in 0..59) { "Not a time: $text" }
            return TimeValue(hour, minute, second)
        }
    }
}
