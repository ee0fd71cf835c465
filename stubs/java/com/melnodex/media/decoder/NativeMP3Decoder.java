/*
 * Stand-in for the app's JNI MP3 decoder (native library, not served by any registry): it hands the
 * decoding on to the served javazoom jlayer 1.0.1 decoder. The file may still be growing while it is
 * downloaded: reads wait for more bytes until the file is renamed away (download finished) or stops
 * growing for a while.
 */
package com.melnodex.media.decoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class NativeMP3Decoder implements MediaDecoder {
    private static final long GROW_WAIT_MS = 2000;

    private String path;
    private GrowingFileInput input;
    private Bitstream bitstream;
    private Decoder decoder;
    private Header pending;
    private int channels;
    private int sampleRate;
    private int bitrate;
    private int duration;
    private int samplesPerFrame;
    private long decodedSamples;
    private boolean finished;

    private void open() throws IOException {
        input = new GrowingFileInput(path);
        bitstream = new Bitstream(input);
        decoder = new Decoder();
        pending = null;
        decodedSamples = 0;
        finished = false;
    }

    public synchronized int load(String path) {
        release();
        this.path = path;
        try {
            open();
            Header h = bitstream.readFrame();
            if (h == null) {
                release();
                return -1;
            }
            pending = h;
            channels = h.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            sampleRate = h.frequency();
            bitrate = h.bitrate() / 1000;
            samplesPerFrame = Math.round(h.ms_per_frame() * sampleRate / 1000f);
            duration = (int) Math.ceil(h.total_ms((int) new File(path).length()) / 1000f);
            return 0;
        } catch (Exception e) {
            release();
            return -1;
        }
    }

    public synchronized int readSamples(short[] buffer) {
        if (bitstream == null || finished) {
            return 0;
        }
        int count = 0;
        try {
            while (count + samplesPerFrame * channels <= buffer.length) {
                Header h = pending != null ? pending : bitstream.readFrame();
                pending = null;
                if (h == null) {
                    finished = true;
                    break;
                }
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                bitstream.closeFrame();
                int len = Math.min(out.getBufferLength(), buffer.length - count);
                System.arraycopy(out.getBuffer(), 0, buffer, count, len);
                count += len;
                decodedSamples += len / Math.max(1, out.getChannelCount());
            }
        } catch (Exception e) {
            finished = true;
        }
        return count;
    }

    public boolean isReadFinished() {
        return finished;
    }

    public int getChannelNum() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }

    public int getSamplePerFrame() {
        return samplesPerFrame;
    }

    public int getCurrentPosition() {
        return sampleRate == 0 ? 0 : (int) (decodedSamples * 1000 / sampleRate);
    }

    public String[] getSupportedFormats() {
        return new String[]{"mp3"};
    }

    public synchronized void seekTo(int ms) {
        if (bitstream == null || sampleRate == 0) {
            return;
        }
        long target = (long) ms * sampleRate / 1000;
        try {
            if (target < decodedSamples) {
                closeStreams();
                open();
            }
            if (pending != null) {
                bitstream.closeFrame();
                pending = null;
                decodedSamples += samplesPerFrame;
            }
            while (decodedSamples + samplesPerFrame <= target) {
                Header h = bitstream.readFrame();
                if (h == null) {
                    finished = true;
                    break;
                }
                bitstream.closeFrame();
                decodedSamples += samplesPerFrame;
            }
        } catch (Exception e) {
            finished = true;
        }
    }

    private void closeStreams() {
        try {
            if (bitstream != null) {
                bitstream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        bitstream = null;
        input = null;
        decoder = null;
        pending = null;
    }

    public synchronized void release() {
        closeStreams();
        decodedSamples = 0;
        finished = false;
    }

    /** Reads a file that may still be written to; see the class comment. */
    private static class GrowingFileInput extends InputStream {
        private final String path;
        private final RandomAccessFile raf;
        private long lastGrowth = System.currentTimeMillis();
        private volatile boolean closed;

        GrowingFileInput(String path) throws IOException {
            this.path = path;
            this.raf = new RandomAccessFile(path, "r");
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!closed) {
                int r = raf.read(b, off, len);
                if (r > 0) {
                    lastGrowth = System.currentTimeMillis();
                    return r;
                }
                if (raf.getFilePointer() < raf.length()) {
                    continue;
                }
                if (!new File(path).exists() || System.currentTimeMillis() - lastGrowth > GROW_WAIT_MS) {
                    return -1;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            raf.close();
        }
    }
}
