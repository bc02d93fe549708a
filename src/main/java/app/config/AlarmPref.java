/*
 * Holds one alarm's settings, converts them to and from a JSON object whose keys are built for
 * index i, and computes when an alarm with a ring state should next fire. Companion.fromJson reads
 * each setting, falling back when a value is missing or unparsable, and toJson writes the same
 * keys back. label is neither read nor written there, and neither are the fields the subclasses
 * add. AlarmPrefState adds an id. AlarmPrefWithState adds a state that getNextTime uses to choose
 * between the next regular start and the next snooze, both derived from hour, minute, repeatType,
 * weekDay and daysOfWeek.
 */
package app.config;

import android.content.Context;

import java.util.Calendar;

import app.dialog.contract.ValueProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

import app.alarm.AppLogger;
import app.json.PreferenceFileConverter;
import app.logging.ValueFormatter;
import app.prefs2.AlarmPreferences;
import app.res.StringIds;

import app.util.BooleanArrays;

import values.ValueUtils;

import app.time.TimeValue;

public class AlarmPref {

    public static final Companion Companion = new Companion(null);

    public boolean enabled;
    public String ringtone;
    public int hour;
    public int minute;
    public int weekDay; // Day of week for weekly repeat; 7 selects daysOfWeek
    /**
     * Only the value 2 (weekly) changes scheduling in the start-time searches; fromJson reads it
     * within 0 to 2.
     */
    public int repeatType;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday and index 6 is Saturday; only
     * consulted for weekly alarms whose weekDay is 7.
     */
    public final boolean[] daysOfWeek = new boolean[7];
    public boolean snoozeEnabled;
    /**
     * Multiplied by 60000 in getMNextSnoozeTime to get the spacing between snoozes; fromJson
     * replaces this initializer with a value read within 1 to 15.
     */
    private int snoozeInterval = 1;   // in minutes
    /**
     * Number of snoozes after each start; with the interval it bounds the snooze window, e.g. 5
     * snoozes of 1 minute end 5 minutes after the start.
     */
    private int snoozeCount = 5;    // times
    public int ringType; // 0 rings once, 1 repeats for ringDuration
    public int alarmMode;
    public int ringDuration = 59; // in seconds
    public String ringtoneUri;
    public int volume = 100; // 100%
    private String label;

    public final int getSnoozeInterval() {
        return this.snoozeInterval;
    }

    public final int getSnoozeCount() {
        return this.snoozeCount;
    }

    public final String getLabel() {
        return this.label;
    }
    
    public final void setSnoozeInterval(int i) {
        this.snoozeInterval = i;
    }
    
    public final void setSnoozeCount(int i) {
        this.snoozeCount = i;
    }
    
    public final void setLabel(String str) {
        this.label = str;
    }

    /**
     * Adds an id; fromJson creates this type but leaves id at 0.
     */
    public static class AlarmPrefState extends AlarmPref {
        public int id;
    }

    public static final class AlarmPrefWithState extends AlarmPref.AlarmPrefState {
        public static final Companion Companion = new Companion(null);
        public int snoozeStart;
        /**
         * getNextTime treats 0 as stopped, 1 as ringing and 2 as snoozing, and throws for any
         * other value; isNextSnooze instead sends other values down the snooze check.
         */
        public int state;

        // Returns 0 when the last snooze after the previous start lies before the given time
        private final long getMNextSnoozeTime(long j) {
            // The start is held in a Ref.LongRef because the anonymous logging callbacks capture
            // it while the loop below still advances it, and Java only lets anonymous classes
            // capture effectively final locals.
            final Ref.LongRef nextSnooze = new Ref.LongRef();
            nextSnooze.element = getMPreviousNormalStartTime(j);
            AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "AP#getNextSnoozeTime: NormalStartTime = " + ValueFormatter.DEFAULT.formatMillis(nextSnooze.element);
                }
            });
            // Interval in milliseconds, e.g. 5 minutes gives 300000.
            int intervalMillis = ValueUtils.orDefault(getSnoozeInterval(), 1) * 60000;
            long normalStart = nextSnooze.element;
            long interval = intervalMillis;
            // The last snooze comes count intervals after the previous start: a 7:00 start,
            // 5-minute interval and count 3 give 7:15.
            final long finalSnooze = normalStart + ValueUtils.orDefault(getSnoozeCount(), 1) * interval;
            AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "AP#getNextSnoozeTime: finalSnooze = " + ValueFormatter.DEFAULT.formatMillis(finalSnooze);
                }
            });
            // Steps from the previous start in whole intervals to the first slot at or after j. In
            // the example above, j at 7:07 yields 7:10, while j at 7:15 or later fails this test
            // and returns 0.
            if (finalSnooze > j) {
                while (true) {
                    long current = nextSnooze.element;
                    if (current >= j) {
                        break;
                    }
                    nextSnooze.element = current + interval;
                }
                AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                    @Override
                    public final String invoke() {
                        return "AP#getNextSnoozeTime: nextSnooze = " + ValueFormatter.DEFAULT.formatMillis(nextSnooze.element);
                    }
                });
                return nextSnooze.element;
            }
            return 0L;
        }

        /**
         * Finds the latest start at or before j. The date comes from the system clock through
         * Calendar.getInstance(), not from j. The time of day is set to hour:minute with zero
         * seconds, and one day is subtracted when that lies after j.
         */
        private final long getMPreviousNormalStartTime(final long j) {
            AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "AP#getPreviousNormalStartTime: current = " + j;
                }
            });
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.HOUR_OF_DAY, this.hour);
            instance.set(Calendar.MINUTE, this.minute);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            if (instance.getTimeInMillis() > j) {
                instance.add(Calendar.DAY_OF_MONTH, -1);
            }
            // 2: weekly
            if (this.repeatType == 2) {
                // weekDay 7 means any day marked in daysOfWeek. Walking backwards covers all seven
                // weekdays within seven steps, so the eighth step, which throws, is reached only
                // when no day is marked.
                if (this.weekDay >= 7) {
                    int steps = 0;
                    while (!this.daysOfWeek[instance.get(Calendar.DAY_OF_WEEK) - 1]) {
                        instance.add(Calendar.DAY_OF_MONTH, -1);
                        int nextSteps = steps + 1;
                        if (nextSteps <= 7) {
                            steps = nextSteps;
                        } else {
                            throw new IllegalStateException("No day of week is set but repeatType == RepeatType.WEEKLY");
                        }
                    }
                } else {
                    // Calendar numbers Sunday as 1, so weekDay 0 to 6 maps to Sunday through
                    // Saturday; e.g. weekDay 1 walks back to the latest Monday, at most six days.
                    int calendarDay = this.weekDay + 1;
                    int steps = 0;
                    while (instance.get(Calendar.DAY_OF_WEEK) != calendarDay) {
                        instance.add(Calendar.DAY_OF_MONTH, -1);
                        int nextSteps = steps + 1;
                        if (nextSteps <= 7) {
                            steps = nextSteps;
                        } else {
                            throw new IllegalStateException("No day of week is set but repeatType == RepeatType.WEEKLY");
                        }
                    }
                }
            }
            return instance.getTimeInMillis();
        }

        /**
         * Mirror of getMPreviousNormalStartTime: today's hour:minute moves one day forward when it
         * is before j, then weekly alarms move forward to a matching weekday, with the same throw
         * when no day is marked.
         */
        private final long getMNextStartTime(long j) {
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.HOUR_OF_DAY, this.hour);
            instance.set(Calendar.MINUTE, this.minute);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            if (instance.getTimeInMillis() < j) {
                instance.add(Calendar.DAY_OF_MONTH, 1);
            }
            // 2: weekly
            if (this.repeatType == 2) {
                if (this.weekDay >= 7) {
                    int steps = 0;
                    while (!this.daysOfWeek[instance.get(Calendar.DAY_OF_WEEK) - 1]) {
                        instance.add(Calendar.DAY_OF_MONTH, 1);
                        int nextSteps = steps + 1;
                        if (nextSteps <= 7) {
                            steps = nextSteps;
                        } else {
                            throw new IllegalStateException("No day of week is set but repeatType == RepeatType.WEEKLY");
                        }
                    }
                } else {
                    final int calendarDay = this.weekDay + 1;
                    int steps = 0;
                    while (instance.get(Calendar.DAY_OF_WEEK) != calendarDay) {
                        instance.add(Calendar.DAY_OF_MONTH, 1);
                        int nextSteps = steps + 1;
                        if (nextSteps <= 7) {
                            steps = nextSteps;
                        } else {
                            throw new IllegalStateException("No day of week is set but repeatType == RepeatType.WEEKLY");
                        }
                    }
                }
            }
            return instance.getTimeInMillis();
        }

        /**
         * Returns the next firing time. Subtracting one millisecond lets a slot exactly at j still
         * count: with a 7:00 start, 5-minute interval and count 3, j at exactly 7:15 returns the
         * 7:15 snooze instead of falling back to the next start.
         */
        public final long getNextTime(long j) {
            final long j2 = j - 1;
            AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "AP#getNextTime: current = " + ValueFormatter.DEFAULT.formatMillis(j2);
                }
            });
            final long mNextStartTime = getMNextStartTime(j2);
            AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "AP#getNextTime: nextStart = " + ValueFormatter.DEFAULT.formatMillis(mNextStartTime);
                }
            });
            int i = this.state;
            if (i != 0) {
                if (i == 1) {
                    AppLogger.logWarn("AlarmPref.WithState", "AP#getNextTime: Ring.");
                    if (this.snoozeEnabled) {
                        final long mNextSnoozeTime = getMNextSnoozeTime(j2);
                        AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                            @Override 
                            public final String invoke() {
                                return "AP#getNextTime: NextSnoozeTime = " + ValueFormatter.DEFAULT.formatMillis(mNextSnoozeTime);
                            }
                        });
                        // A 0 snooze time means no snooze remains after the previous start, so the
                        // next regular start is used.
                        return mNextSnoozeTime == 0 ? mNextStartTime : mNextSnoozeTime;
                    }
                    AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                        @Override 
                        public final String invoke() {
                            return "AP#getNextTime: Snooze disabled. nextTime = " + ValueFormatter.DEFAULT.formatMillis(mNextStartTime);
                        }
                    });
                } else if (i == 2) {
                    // The snoozing state ignores snoozeEnabled and always looks for the next
                    // snooze slot first.
                    final long mNextSnoozeTime2 = getMNextSnoozeTime(j2);
                    AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                        @Override
                        public final String invoke() {
                            return "AP#getNextTime: Snooze. NextSnoozeTime = " + ValueFormatter.DEFAULT.formatMillis(mNextSnoozeTime2);
                        }
                    });
                    return mNextSnoozeTime2 == 0 ? mNextStartTime : mNextSnoozeTime2;
                } else {
                    // Any state other than 0, 1 or 2 is rejected here.
                    throw new IllegalStateException();
                }
            } else {
                AppLogger.logVerboseWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                    @Override
                    public final String invoke() {
                        return "AP#getNextTime: Stopped. NextTime = " + ValueFormatter.DEFAULT.formatMillis(mNextStartTime);
                    }
                });
            }
            return mNextStartTime;
        }

        /**
         * Reports whether a snooze slot lies strictly after timeInMillis, since the added
         * millisecond moves the check past that instant. With the 7:00, 5-minute, count 3 example,
         * 7:10 gives true but 7:15, the last snooze, gives false.
         */
        public final boolean isNextSnooze(final long timeInMillis) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis + 1);
            AppLogger.logWarnWithCallback("AlarmPref.WithState", new ValueProvider<String>() {
                @Override
                public final String invoke() {
                    return "nextIsSnooze: current = " + ValueFormatter.formatCalendar(calendar);
                }
            });
            int i = this.state;
            // As in getNextTime, a ringing alarm with snoozing disabled goes on to its next start,
            // not to a snooze.
            if (i == 0 || (i == 1 && !this.snoozeEnabled)) {
                return false;
            }
            if (getMNextSnoozeTime(calendar.getTimeInMillis()) != 0) {
                return true;
            }
            return false;
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            private Companion() {
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Builds an alarm from the keys built for i. A null time string becomes empty before
         * parsing, and any exception from parsing leaves the time at 00:00. Numeric settings are
         * read with a fallback and bounds, e.g. weekDay within 0 to 7.
         */
        public final AlarmPref fromJson(Context context, JSONObject jsonObject, int i) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            
            // The object is created as AlarmPrefState so callers can downcast it, but id is
            // left at 0.
            AlarmPref model = new AlarmPref.AlarmPrefState();
            boolean noDaysSelected = false;
            model.enabled = jsonObject.optBoolean(AlarmPreferences.buildKey(context, StringIds.alarmEnabledKey, i), false);
            PreferenceFileConverter.JsonLoader jsonLoader = PreferenceFileConverter.loader;
            model.ringtone = jsonLoader.getStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingtoneKey, i), (String) null);
            try {
                String stringValue = jsonLoader.getStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmTimeKey, i), (String) null);
                if (stringValue == null) {
                    stringValue = "";
                }
                TimeValue parse = TimeValue.Companion.parse(stringValue);
                int hour = parse.getHour();
                int minute = parse.getMinute();
                model.hour = hour;
                model.minute = minute;
            } catch (Exception e) {
                model.hour = 0;
                model.minute = 0;
            }
            model.repeatType = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRepeatTypeKey, i), 0, 0, 2);
            model.weekDay = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmWeekDayKey, i), 0, 0, 7);
            boolean[] parseDays = AlarmPreferences.parseDays(jsonLoader.getStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmDaysOfWeekKey, i), ""));
            boolean[] daysOfWeek = model.daysOfWeek;
            // Copies parseDays.length entries into the seven-entry array; any entries beyond that
            // length keep false.
            System.arraycopy(parseDays, 0, daysOfWeek, 0, parseDays.length);
            if (BooleanArrays.countTrue(parseDays) == 0) {
                noDaysSelected = true;
            }
            // With no day marked, weekDay 7 would make both weekly day searches throw, so it is
            // reset to 0 (Sunday).
            if (noDaysSelected && model.weekDay == 7) {
                model.weekDay = 0;
            }
            model.snoozeEnabled = jsonObject.optBoolean(AlarmPreferences.buildKey(context, StringIds.alarmSnoozeEnabledKey, i), false);
            model.setSnoozeInterval(jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmSnoozeIntervalKey, i), 3, 1, 15));
            model.setSnoozeCount(jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmSnoozeCountKey, i), 5, 1, 15));
            model.ringType = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingTypeKey, i), 1, 0, 1);
            model.ringDuration = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingDurationKey, i), 30, 10, 59);
            model.alarmMode = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmModeKey, i), 0, 0, 3);
            model.ringtoneUri = jsonLoader.getStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingtoneUriKey, i), (String) null);
            model.volume = jsonLoader.getIntInRange(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmVolumeKey, i), 100, 0, 100);
            return model;
        }

        /**
         * Writes the keys fromJson reads, with the time going through TimeValue.toString so that
         * TimeValue.parse can read it back. label and the fields added by the subclasses are not
         * written.
         */
        public final void toJson(Context context, AlarmPref model, int i, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmEnabledKey, i), model.enabled);
            PreferenceFileConverter.loader.putStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingtoneKey, i), model.ringtone);
            TimeValue timeValue = new TimeValue();
            timeValue.setHour(model.hour);
            timeValue.setMinute(model.minute);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmTimeKey, i), timeValue.toString());
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmWeekDayKey, i), model.weekDay);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmDaysOfWeekKey, i), AlarmPreferences.formatDays(model.daysOfWeek));
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmRepeatTypeKey, i), model.repeatType);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmSnoozeEnabledKey, i), model.snoozeEnabled);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmSnoozeIntervalKey, i), model.getSnoozeInterval());
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmSnoozeCountKey, i), model.getSnoozeCount());
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmRingTypeKey, i), model.ringType);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmRingDurationKey, i), model.ringDuration);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmModeKey, i), model.alarmMode);
            PreferenceFileConverter.loader.putStringValue(jsonObject, AlarmPreferences.buildKey(context, StringIds.alarmRingtoneUriKey, i), model.ringtoneUri);
            jsonObject.put(AlarmPreferences.buildKey(context, StringIds.alarmVolumeKey, i), model.volume);
        }
    }
}
