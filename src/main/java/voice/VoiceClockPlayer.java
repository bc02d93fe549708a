package voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;

import app.alarm.AppLogger;
import app.audio.PcmChunk;
import app.audio.PcmFormat;
import app.audio.TimedRawAudio;
import app.prefs2.VoicePreferences;
import audio.WavFormat;

import net.seldatro.android.voiceclock.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The talking clock: speaks a time from the voice clips (raw resources). The clips for the time
 * and the reading format (0 = 12 h, 1 = 12 h with 午前/午後, 2 = 24 h), led by the optional
 * notice sound, are decoded to PCM, laid out in order with the voice delay between them, mixed
 * into one buffer and played once (or repeated) through an AudioTrack on the chosen usage at the
 * chosen volume. Playback runs on its own thread; the listener hears onStart, onEnd and onError
 * from that thread.
 */
public class VoiceClockPlayer {

    public interface Listener {
        default void onStart(VoiceClockPlayer player) {
        }

        void onError(VoiceClockPlayer player);

        void onEnd(VoiceClockPlayer player);

        default void onPrepared(VoiceClockPlayer player) {
        }
    }

    // 0時..9時 (れいじ, いちじ … くじ); 10時 and 20時 have their own clips
    private static final int[] HOURS = {
            R.raw.voice_hour_0, R.raw.voice_hour_1, R.raw.voice_hour_2, R.raw.voice_hour_3,
            R.raw.voice_hour_4, R.raw.voice_hour_5, R.raw.voice_hour_6, R.raw.voice_hour_7,
            R.raw.voice_hour_8, R.raw.voice_hour_9};

    // じゅう, にじゅう … ごじゅう: the tens in front of an hour or a minute clip
    private static final int[] TENS = {
            0, R.raw.voice_tens_1, R.raw.voice_tens_2, R.raw.voice_tens_3, R.raw.voice_tens_4,
            R.raw.voice_tens_5};

    // いっぷん … きゅうふん
    private static final int[] MINUTES = {
            0, R.raw.voice_minute_1, R.raw.voice_minute_2, R.raw.voice_minute_3,
            R.raw.voice_minute_4, R.raw.voice_minute_5, R.raw.voice_minute_6,
            R.raw.voice_minute_7, R.raw.voice_minute_8, R.raw.voice_minute_9};

    // じゅっぷん … ごじゅっぷん
    private static final int[] TEN_MINUTES = {
            0, R.raw.voice_minute_10, R.raw.voice_minute_20, R.raw.voice_minute_30,
            R.raw.voice_minute_40, R.raw.voice_minute_50};

    private final Context context;

    /** 1 time signal, 2 alarm, 3 preview. */
    private final int playerType;

    private final PlayerCallback callback;

    private int usage = AudioAttributes.USAGE_MEDIA;

    private int contentType = AudioAttributes.CONTENT_TYPE_SPEECH;

    private float volume = 1.0f;

    /** Fade-in length in tenths of a second. */
    private int fadeIn;

    private int noticeSoundId;

    /** -1: the stored reading format. */
    private int timeFormat = -1;

    /** How many times the buffer is played; 0 repeats until stopped. */
    private volatile int repeatCount = 1;

    private Listener listener;

    private volatile boolean playing;

    private volatile boolean stopRequested;

    private volatile Thread playThread;

    public VoiceClockPlayer(Context context, int playerType, PlayerCallback callback) {
        // Keeps the application context where there is one, since the play thread can outlive the
        // caller.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.playerType = playerType;
        this.callback = callback;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setVolume(float volume) {
        // Clamped to 0..1, the range AudioTrack.setVolume takes.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    public void setFadeIn(int tenths) {
        this.fadeIn = tenths;
    }

    public void setNoticeSound(int rawId) {
        this.noticeSoundId = rawId;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setRepeat(boolean repeat) {
        // 0 means repeat until stopped; setRepeat(int) never sets 0 because it clamps to at least
        // 1.
        this.repeatCount = repeat ? 0 : 1;
    }

    public void setRepeat(int times) {
        this.repeatCount = Math.max(1, times);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void speakTime(int hour, int minute) {
        start(hour, minute);
    }

    public void speakCurrentTime() {
        Calendar now = Calendar.getInstance();
        start(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * Ends the playback at once; the listener hears no onEnd.
     */
    public void stop() {
        // Flags are set before the interrupt, so the play thread sees the stop when the interrupt
        // wakes its sleep.
        stopRequested = true;
        playing = false;
        Thread thread = playThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void release() {
        stop();
        // A run already going keeps its own copy of the listener and still calls it.
        listener = null;
    }

    /**
     * The voice clips for a time: [午前|午後] hour [minutes]. 24-hour reading speaks 0..23 時;
     * the 12-hour readings speak hour % 12 (0時 at midnight and noon, as Japanese 12-hour time
     * reads). Minute 0 adds nothing.
     */
    static List<Integer> voiceClips(int hour, int minute, int format) {
        List<Integer> clips = new ArrayList<>();
        if (format == 1) {
            clips.add(hour < 12 ? R.raw.voice_am : R.raw.voice_pm);
        }
        // Example: 13:00 reads 1 in formats 0 and 1, and 13 in format 2.
        int spoken = format == 2 ? hour : hour % 12;
        if (spoken == 10) {
            clips.add(R.raw.voice_hour_10);
        } else if (spoken == 20) {
            clips.add(R.raw.voice_hour_20);
        } else {
            // Only 11..19 and, in format 2, 21..23 reach this; 23 gives TENS[2] + HOURS[3].
            // TENS[0] is never read.
            if (spoken > 10) {
                clips.add(TENS[spoken / 10]);
            }
            clips.add(HOURS[spoken % 10]);
        }
        // Minute 40 gives TEN_MINUTES[4]; minute 0 adds nothing, so TEN_MINUTES[0] is never read.
        if (minute % 10 == 0) {
            if (minute > 0) {
                clips.add(TEN_MINUTES[minute / 10]);
            }
        } else {
            // Minute 35 gives TENS[3] + MINUTES[5]; minute 7 gives MINUTES[7] alone. MINUTES[0] is
            // never read.
            if (minute > 10) {
                clips.add(TENS[minute / 10]);
            }
            clips.add(MINUTES[minute % 10]);
        }
        return clips;
    }

    private void start(final int hour, final int minute) {
        // Checked on the caller's thread, so bad input throws there and the array indexes stay in
        // range.
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException("time " + hour + ":" + minute);
        }
        // Ends any current run before the flag is reset; the old thread also sees itself replaced
        // through playThread.
        stop();
        stopRequested = false;
        playing = true;
        Thread thread = new Thread(() -> run(hour, minute), "VoiceClockPlayer");
        // Set before start, so the new thread does not find itself replaced at its first isStopped
        // check.
        playThread = thread;
        thread.start();
    }

    /** True once this run is stopped or replaced by a newer one. */
    private boolean isStopped() {
        return stopRequested || playThread != Thread.currentThread();
    }

    private void run(int hour, int minute) {
        AudioTrack track = null;
        // Read once, so release() clearing the field during playback cannot leave this run without
        // it.
        Listener l = listener;
        try {
            // The format and the delay are read on the play thread at the start of each run.
            int format = timeFormat >= 0 ? timeFormat : VoicePreferences.getTimeFormat(context);
            List<Integer> clips = new ArrayList<>();
            if (noticeSoundId != 0) {
                clips.add(noticeSoundId);
            }
            clips.addAll(voiceClips(hour, minute, format));
            PcmChunk buffer = compose(clips, getDelayMillis());
            if (l != null) {
                l.onPrepared(this);
            }

            // The WAV encoder writes the samples little-endian after its 44-byte header, as the
            // AudioTrack takes them.
            ByteBuffer wav = WavFormat.writer.encode(buffer);
            byte[] data = wav.array();
            int frames = buffer.getSize() / buffer.getFormat().getBytesPerFrame();
            // Example: 33075 frames at 22050 Hz last 1500 ms.
            long millis = frames * 1000L / buffer.getFormat().getSampleRate();

            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(usage)
                            .setContentType(contentType)
                            .build())
                    .setAudioFormat(buffer.getFormat().getAudioFormat())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            track.setVolume(volume);
            track.play();
            if (l != null) {
                l.onStart(this);
            }
            int pass = 0;
            while (!isStopped() && (repeatCount == 0 || pass < repeatCount)) {
                long started = System.currentTimeMillis();
                // Each pass writes only the samples, skipping the header.
                int offset = 44;
                while (offset < data.length && !isStopped()) {
                    // Blocks of at most 4096 bytes, so a stop is noticed between blocks; a
                    // negative result is an error code.
                    int written = track.write(data, offset, Math.min(4096, data.length - offset));
                    if (written < 0) {
                        throw new IllegalStateException("AudioTrack.write: " + written);
                    }
                    offset += written;
                }
                // Writing returns once the data is queued; the pass ends when it has been heard.
                long left = started + millis - System.currentTimeMillis();
                // Skipped once stopped; an interrupt from stop() ends the wait early, and the loop
                // condition then ends the run.
                if (left > 0 && !isStopped()) {
                    try {
                        Thread.sleep(left);
                    } catch (InterruptedException e) {
                        // stop() interrupts the wait
                    }
                }
                pass++;
            }
            track.stop();
            track.release();
            track = null;
            boolean stopped = isStopped();
            // Only the current run clears playing; a replaced run would otherwise clear the flag
            // of the newer one.
            if (playThread == Thread.currentThread()) {
                playing = false;
            }
            // A stopped or replaced run ends without onEnd.
            if (!stopped && l != null) {
                l.onEnd(this);
            }
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("VoiceClockPlayer", "play " + hour + ":" + minute + " (type " + playerType + ")", e);
            if (playThread == Thread.currentThread()) {
                playing = false;
            }
            // Non-null only when the failure came before the normal path released the track.
            if (track != null) {
                track.release();
            }
            if (l != null) {
                l.onError(this);
            }
        }
    }

    /**
     * The voice delay: the new player (version 1) takes the -200..200 ms offset, the old one the
     * 0..1000 ms pause.
     */
    private int getDelayMillis() {
        if (VoicePreferences.getPlayerVersion(context) == 1) {
            return VoicePreferences.getVoiceOffsetMs(context);
        }
        return VoicePreferences.getVoiceDelayMs(context);
    }

    /**
     * Lays the clips out one after the other, each starting delayMillis after the end of the one
     * before (a negative delay makes them overlap, never start before the one before), and mixes
     * them into one 16-bit PCM chunk. The fade-in ramps the first tenths of a second up.
     */
    private PcmChunk compose(List<Integer> rawIds, int delayMillis) throws IOException {
        List<TimedRawAudio> placed = new ArrayList<>();
        PcmFormat format = null;
        int start = 0;
        int end = 0;
        for (int rawId : rawIds) {
            PcmChunk chunk = loadClip(rawId);
            if (format == null) {
                // The first clip sets the rate and frame size; the rest must match because clips
                // are mixed frame by frame.
                format = chunk.getFormat();
            } else if (chunk.getFormat().getSampleRate() != format.getSampleRate()
                    || chunk.getFormat().getBytesPerFrame() != format.getBytesPerFrame()) {
                throw new IOException("clip " + rawId + " is " + chunk.getFormat() + ", not " + format);
            }
            int frames = chunk.getSize() / format.getBytesPerFrame();
            if (!placed.isEmpty()) {
                // The delay in frames: -200 ms at 22050 Hz is -4410 frames. The max keeps each
                // clip from starting before the one before.
                start = Math.max(start, end + delayMillis * format.getSampleRate() / 1000);
            }
            placed.add(new TimedRawAudio(start, chunk));
            // end stays the latest end so far, which a longer earlier clip may set.
            end = Math.max(end, start + frames);
        }

        int frameBytes = format.getBytesPerFrame();
        // Sized in 16-bit samples: frames times bytes per frame, divided by 2.
        short[] mix = new short[end * frameBytes / 2];
        for (TimedRawAudio clip : placed) {
            ByteBuffer in = ByteBuffer.wrap(clip.rawAudio.getData()).order(ByteOrder.nativeOrder());
            int at = clip.time * frameBytes / 2;
            for (int i = 0; in.remaining() >= 2; i++) {
                int sum = mix[at + i] + in.getShort();
                // Clamped to the 16-bit range, so loud overlaps clip instead of wrapping round.
                mix[at + i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
        }
        // Example: a fade-in of 5 at 22050 Hz mono is 11025 two-byte frames, so 11025 samples
        // ramped linearly up from 0.
        int fadeSamples = Math.min(mix.length, fadeIn * format.getSampleRate() / 10 * frameBytes / 2);
        for (int i = 0; i < fadeSamples; i++) {
            mix[i] = (short) (mix[i] * i / fadeSamples);
        }
        // Native order, the order in which loadClip stores samples and the mix above reads them.
        ByteBuffer out = ByteBuffer.allocate(mix.length * 2).order(ByteOrder.nativeOrder());
        out.asShortBuffer().put(mix);
        return new PcmChunk(out.array(), format);
    }

    /**
     * Decodes a 16-bit PCM WAV raw resource.
     */
    private PcmChunk loadClip(int rawId) throws IOException {
        byte[] file;
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] part = new byte[4096];
            for (int n; (n = in.read(part)) > 0; ) {
                bytes.write(part, 0, n);
            }
            file = bytes.toByteArray();
        }
        ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // At least 12 bytes are needed for the two WAV header tags at offsets 0 and 8.
        if (file.length < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("clip " + rawId + " is not a WAV file");
        }
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        int pos = 12;
        while (pos + 8 <= file.length) {
            int id = wav.getInt(pos);
            int size = wav.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                // Offsets from the chunk start: channels at 10, sample rate at 12, bits per sample
                // at 22.
                channels = wav.getShort(pos + 10);
                sampleRate = wav.getInt(pos + 12);
                bits = wav.getShort(pos + 22);
            } else if (id == 0x61746164) { // "data"
                // bits stays 0 when no fmt chunk came before data, so that case fails here too.
                if (bits != 16) {
                    throw new IOException("clip " + rawId + ": " + bits + "-bit samples");
                }
                // Clamped to the bytes present and rounded down to an even count, so a cut-off
                // file yields only whole samples.
                size = Math.min(size, file.length - pos - 8) & ~1;
                ByteBuffer samples = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
                wav.position(pos + 8);
                // Converts each little-endian sample to native order.
                for (int i = 0; i < size / 2; i++) {
                    samples.putShort(wav.getShort());
                }
                MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/raw", sampleRate, channels);
                mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                return new PcmChunk(samples.array(), mediaFormat);
            }
            // Chunks are padded to an even length, so an odd size skips one more byte.
            pos += 8 + size + (size & 1);
        }
        throw new IOException("clip " + rawId + " has no data");
    }
}
