package audio;

import android.media.AudioFormat;

import app.audio.PcmChunk;
import app.audio.PcmFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import kotlin.jvm.internal.Intrinsics;

/**
 * WAV(RIFF) format handling object.
 *
 */
public abstract class WavFormat {

    public static final WavWriter writer = new WavWriter();

    public static final class WavWriter {
        private WavWriter() {
        }

        /**
         * Write audio data to dest.
         */
        private void writeAudioData(PcmChunk rawAudio, ByteBuffer dest) {
            switch (rawAudio.getFormat().getAudioFormat().getEncoding()) {
                // 8-bit samples are single bytes, so no byte order conversion is needed.
                case AudioFormat.ENCODING_PCM_8BIT:  // no endian issue
                    this.writePcm8(rawAudio, dest);
                    return;
                case AudioFormat.ENCODING_PCM_16BIT:
                    this.writePcm16(rawAudio, dest);
                    return;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    this.writePcmFloat(rawAudio, dest);
                    return;
                default:
                    throw new IllegalArgumentException("Unexpected audio encoding: " + rawAudio.getFormat().getAudioFormat().getEncoding());
            }
        }

        /**
         * Write audio data in 16bit PCM format to dest
         * using short values.
         */
        private void writePcm16(PcmChunk rawAudio, ByteBuffer dest) {
            // Samples are read in native order and written into dest's little-endian order,
            // converting on big-endian devices.
            ShortBuffer input = ByteBuffer.wrap(rawAudio.getData()).order(ByteOrder.nativeOrder()).asShortBuffer();

            while (input.hasRemaining()) {
                dest.putShort(input.get());
            }
        }

        /**
         * Write audio data 8bit PCM format to dest.
         * No endian problem arise by the data type byte (octet),
         * so we can just put its content directly.
         */
        private void writePcm8(PcmChunk rawAudio, ByteBuffer dest) {
            dest.put(rawAudio.getData());
        }

        /**
         * Write audio data in floating point PCM to dest.
         */
        private void writePcmFloat(PcmChunk rawAudio, ByteBuffer dest) {
            // Float samples are converted to little-endian the same way as 16-bit ones.
            FloatBuffer input = ByteBuffer.wrap(rawAudio.getData()).order(ByteOrder.nativeOrder()).asFloatBuffer();

            while (input.hasRemaining()) {
                dest.putFloat(input.get());
            }
        }

        /**
         * Encode raw audio chunk into WAV(RIFF) data.
         */
        public final ByteBuffer encode(PcmChunk rawAudio) {
            Intrinsics.checkNotNullParameter(rawAudio, "rawAudio");
            PcmFormat format = rawAudio.getFormat();
            int dataSize = rawAudio.getSize();

            // The header is 44 bytes, all multibyte fields are little-endian as RIFF requires;
            // e.g. 1000 data bytes give 1044.
            ByteBuffer dest = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);

            // RIFF header.
            dest.put((byte) 'R');
            dest.put((byte) 'I');
            dest.put((byte) 'F');
            dest.put((byte) 'F');

            // RIFF size excludes its 8-byte id and size fields: 44 - 8 + dataSize.
            dest.putInt(36 + dataSize);  // file size

            dest.put((byte) 'W');
            dest.put((byte) 'A');
            dest.put((byte) 'V');
            dest.put((byte) 'E');
            dest.put((byte) 'f');
            dest.put((byte) 'm');
            dest.put((byte) 't');
            dest.put((byte) ' ');
            // The fmt chunk body is 16 bytes, the plain PCM layout.
            dest.putInt(16);

            // Format tag 3 (IEEE float) for float samples, 1 (integer PCM) for the others.
            dest.putShort((short) (format.getAudioFormat().getEncoding() == AudioFormat.ENCODING_PCM_FLOAT ? 3 : 1));
            dest.putShort((short) format.getMediaChannelCount());
            dest.putInt(format.getSampleRate());
            // Byte rate is frame size times sample rate; e.g. 4 bytes per frame at 44100 Hz gives
            // 176400.
            dest.putInt(format.getBytesPerFrame() * format.getSampleRate());
            dest.putShort((short) format.getBytesPerFrame());
            // Bits per sample are bytes per sample times 8.
            dest.putShort((short) (8 * format.getBytesPerSample()));

            // DATA header.
            dest.put((byte) 'd');
            dest.put((byte) 'a');
            dest.put((byte) 't');
            dest.put((byte) 'a');
            dest.putInt(dataSize);

            // DATA field.
            ByteBuffer temp = dest;
            // The audio bytes must exactly fill the dataSize left after the header, or the buffer
            // overflows.
            this.writeAudioData(rawAudio, temp);
            ((Buffer) dest).flip();

            return dest;
        }
    }
}
