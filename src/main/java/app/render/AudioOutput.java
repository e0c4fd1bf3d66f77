package app.render;

import android.media.AudioTrack;

public final class AudioOutput extends ResourceCache {
    /** the mixer the area sounds and effects are added to; a player's source */
    public static SoundFilterChain mixer;
    /** the running PCM player; the client's audio start sets it and the reset drops it */
    public static AudioOutput output;
    public byte[] pcmBuffer;
    public AudioTrack audioTrack;

    @Override
    public final void onTrim() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public final void onClear() {
        if (audioTrack != null)
            audioTrack.flush();
    }

    @Override
    public final void onResize(int arg) {
        // Uses the standard Android constants: stream type 3 is music, channel mask 12 is stereo
        // and 4 is mono, encoding 2 is 16-bit PCM, and mode 1 is streaming.
        audioTrack = new AudioTrack(3, ResourceCache.speed, Widget2.enabled ? 12 : 4, 2, arg, 1);
        audioTrack.play();
        capacity = arg;
    }

    @Override
    public final int getCapacity() {
        // The result is negative: buffer frames shifted by 2 in stereo and by 1 in mono. For
        // example, 4096 frames in stereo give -1024.
        return 0 - (audioTrack.getBufferSizeInFrames()
                >> (Widget2.enabled ? 2 : 1));
    }

    @Override
    public final void onTick() {
        int samples;
        if (Widget2.enabled)
            samples = 512;
        else
            samples = 256;
        for (int i = 0; i < samples; i++) {
            int sample = buffer[i];
            // clamp to the signed 24-bit range before taking the upper 16 bits
            if ((sample + 8388608 & ~0xffffff) != 0)
                sample = (sample >> 31) ^ 0x7fffff;
            // Bits 8 to 23 are written low byte first. For example, 9,000,000 saturates to
            // 8,388,607, which is written as 0xff, 0x7f.
            pcmBuffer[i * 2] = (byte) (sample >> 8);
            pcmBuffer[i * 2 + 1] = (byte) (sample >> 16);
        }
        // Writes two bytes per sample, so pcmBuffer needs at least 1024 bytes in stereo and 512 in
        // mono.
        audioTrack.write(pcmBuffer, 0, samples << 1);
    }
}
