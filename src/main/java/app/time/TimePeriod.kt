package app.time

import android.os.Parcel
import android.os.Parcelable

/**
 * A period of the day from [start] to [end]; an end before the start runs past midnight. Its
 * string form is "HH:mm-HH:mm", read back by [parse].
 */
data class TimePeriod(var start: TimeValue, var end: TimeValue) : Parcelable {

    /**
     * True when hour:minute lies in the period: from the start (included) to the end (excluded).
     * A start equal to the end covers nothing.
     */
    fun contains(hour: Int, minute: Int): Boolean {
        // Minutes since midnight: 7:05 is 425. Seconds are ignored.
        val time = hour * 60 + minute
        val from = start.hour * 60 + start.minute
        val to = end.hour * 60 + end.minute
        // Period 22:00-06:00 holds 23:30 and 05:59 but not 06:00. Period 08:00-08:00 holds
        // nothing, since the range from 480 until 480 is empty.
        return if (from <= to) time in from until to else time >= from || time < to
    }

    /**
     * Gives "22:00-06:00", the form parse reads back.
     */
    override fun toString(): String = "$start-$end"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Start then end. createFromParcel reads them in the same order.
        start.writeToParcel(dest, flags)
        end.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimePeriod> = object : Parcelable.Creator<TimePeriod> {
            override fun createFromParcel(source: Parcel): TimePeriod =
                TimePeriod(TimeValue.CREATOR.createFromParcel(source), TimeValue.CREATOR.createFromParcel(source))

            override fun newArray(size: Int): Array<TimePeriod?> = arrayOfNulls(size)
        }

        /**
         * Parses "start-end" where both are [TimeValue] strings; throws IllegalArgumentException
         * for any other text.
         */
        @JvmStatic
        fun parse(text: String): TimePeriod {
            // Splits on every "-", so any extra dash gives more than two parts and is rejected.
            val parts = text.split("-")
            require(parts.size == 2) { "Not a time period: $text" }
            return TimePeriod(TimeValue.parse(parts[0]), TimeValue.parse(parts[1]))
        }
    }
}
