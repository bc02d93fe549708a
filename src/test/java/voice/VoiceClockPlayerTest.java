/*
 * Checks, under Robolectric, how many bytes VoiceClockPlayer writes to an AudioTrack for a spoken
 * time, and checks the float marking in a WAV header. A static ShadowAudioTrack listener records
 * the bytes and the usage of each track as it is written. speak() runs one reading and waits for
 * onEnd, then returns the count for the one new track. expected() rebuilds that count from the raw
 * clip sizes plus the gaps between clips.
 */
package voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;

import org.robolectric.RuntimeEnvironment;

import app.audio.PcmChunk;
import app.prefs2.VoicePreferences;
import audio.WavFormat;

import net.seldatro.android.voiceclock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The clip table for each reading format at the edges of the day, and the buffer the player
 * composes from it: the clips in order, spaced by the voice delay (8 kHz, 16-bit mono clips: 16
 * bytes a millisecond).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceClockPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These three lists run in parallel, indexed by the order in which tracks first write data;
     * they are guarded by the lock on written.
     */
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<Integer> written = new ArrayList<>();
    private final List<Integer> usages = new ArrayList<>();
    /**
     * On a track's first write, this records the track with a zero count and its usage; every
     * write then adds its length to that track's total.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener dataListener = (track, data, format) -> {
        synchronized (written) {
            if (!tracks.contains(track)) {
                tracks.add(track);
                written.add(0);
                usages.add(track.getAudioAttributes().getUsage());
            }
            int i = tracks.indexOf(track);
            written.set(i, written.get(i) + data.length);
        }
    };

    @Before
    public void listen() {
        // The listener registry is static, so it is removed after each test to stop counts from
        // leaking between tests.
        ShadowAudioTrack.addAudioDataListener(dataListener);
    }

    @After
    public void unlisten() {
        ShadowAudioTrack.removeAudioDataListener(dataListener);
    }

    /**
     * Each byte is read singly and 44 is subtracted, the size of a plain WAV header, so each raw
     * clip must carry exactly that header for the sums to match.
     */
    private int pcmBytes(int rawId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            int n = 0;
            while (in.read() >= 0) {
                n++;
            }
            return n - 44;
        }
    }

    private int expected(int delayBytes, int... clips) throws IOException {
        // n clips have n-1 gaps; for example, delay 4000 with three clips gives 8000 bytes of gap,
        // and a negative delay removes overlapped bytes instead.
        int n = delayBytes * (clips.length - 1);
        for (int clip : clips) {
            n += pcmBytes(clip);
        }
        return n;
    }

    /** Speaks the time and returns the bytes the AudioTrack received. */
    private int speak(VoiceClockPlayer player, int hour, int minute) throws InterruptedException {
        CountDownLatch end = new CountDownLatch(1);
        player.setListener(new VoiceClockPlayer.Listener() {
            @Override
            public void onError(VoiceClockPlayer p) {
            }

            @Override
            public void onEnd(VoiceClockPlayer p) {
                end.countDown();
            }
        });
        // Each reading must open exactly one new track, so its index equals the track count before
        // the call.
        int before = tracks.size();
        player.speakTime(hour, minute);
        // onError is ignored, so a failed reading shows up as this ten-second timeout.
        assertTrue(end.await(10, TimeUnit.SECONDS));
        synchronized (written) {
            assertEquals(before + 1, tracks.size());
            return written.get(before);
        }
    }

    @Test
    public void clipsForEachReadingFormatAtTheEdges() throws Exception {
        // With the old player and no delay, each expected total is just the sum of the clips.
        VoicePreferences.setPlayerVersion(context, 0);
        VoicePreferences.setVoiceDelayMs(context, 0);
        VoiceClockPlayer player = new VoiceClockPlayer(context, 3, new PlayerCallback(context));

        // 12 h: 0時 at midnight and at noon
        player.setTimeFormat(0);
        // At minute 0 no minute clips follow the hour.
        assertEquals(expected(0, R.raw.voice_hour_0), speak(player, 0, 0));
        assertEquals(expected(0, R.raw.voice_hour_0, R.raw.voice_tens_5, R.raw.voice_minute_9), speak(player, 12, 59));
        // Hour 23 reads as 11 here, tens_1 then hour_1.
        assertEquals(expected(0, R.raw.voice_tens_1, R.raw.voice_hour_1, R.raw.voice_tens_5, R.raw.voice_minute_9),
                speak(player, 23, 59));

        // 12 h with 午前/午後
        player.setTimeFormat(1);
        assertEquals(expected(0, R.raw.voice_am, R.raw.voice_hour_0), speak(player, 0, 0));
        assertEquals(expected(0, R.raw.voice_pm, R.raw.voice_hour_0), speak(player, 12, 0));
        assertEquals(expected(0, R.raw.voice_pm, R.raw.voice_tens_1, R.raw.voice_hour_1, R.raw.voice_tens_5, R.raw.voice_minute_9),
                speak(player, 23, 59));

        // 24 h, read from the stored format
        player.setTimeFormat(-1);
        // Format -1 makes the player take the stored format, 2, set here.
        VoicePreferences.setTimeFormat(context, 2);
        assertEquals(expected(0, R.raw.voice_tens_1, R.raw.voice_hour_2), speak(player, 12, 0));
        // 20 and 30 have clips of their own, so neither needs a tens clip.
        assertEquals(expected(0, R.raw.voice_hour_20, R.raw.voice_minute_30), speak(player, 20, 30));
        assertEquals(expected(0, R.raw.voice_tens_2, R.raw.voice_hour_3, R.raw.voice_tens_5, R.raw.voice_minute_9),
                speak(player, 23, 59));
    }

    @Test
    public void chimeFirstThenVoiceSpacedByTheDelayOnTheChosenUsage() throws Exception {
        VoiceClockPlayer player = new VoiceClockPlayer(context, 1, new PlayerCallback(context));
        player.setTimeFormat(2);
        player.setNoticeSound(R.raw.time_notice1);
        player.setUsage(AudioAttributes.USAGE_ALARM);

        // old player: a 0..1000 ms pause between the clips
        VoicePreferences.setPlayerVersion(context, 0);
        VoicePreferences.setVoiceDelayMs(context, 250);
        // 250 ms at 16 bytes/ms is 4000 bytes for each of the two gaps.
        assertEquals(expected(250 * 16, R.raw.time_notice1, R.raw.voice_hour_7, R.raw.voice_minute_30), speak(player, 7, 30));
        // The last usage entry belongs to the track that was just played.
        assertEquals(AudioAttributes.USAGE_ALARM, usages.get(usages.size() - 1).intValue());

        // new player: a -200..200 ms offset; a negative one overlaps the clips
        VoicePreferences.setPlayerVersion(context, 1);
        VoicePreferences.setVoiceOffsetMs(context, -100);
        // -100 ms is -1600 bytes: the single gap shortens the total by that overlap.
        assertEquals(expected(-100 * 16, R.raw.time_notice1, R.raw.voice_hour_7), speak(player, 7, 0));
    }

    @Test
    public void floatSamplesAreMarkedAsFloatInTheWavHeader() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_FLOAT);
        ByteBuffer wav = WavFormat.writer.encode(new PcmChunk(new byte[8], format)).order(ByteOrder.LITTLE_ENDIAN);
        // In a WAV header, offset 20 holds the format code (3 is IEEE float) and offset 34 holds
        // the bits per sample.
        assertEquals(3, wav.getShort(20));
        assertEquals(32, wav.getShort(34));
    }
}
