/*
 * Java front end for a native AAudio recording library: a static block loads the library, and the
 * native methods take the stream settings and move audio data. The two nested classes hold the int
 * codes passed as audioFormat and inputPreset to create; create, start and read return the native
 * layer's results unchanged.
 */
package com.example.aaudiorecorder;

public class AAudioRecorder {
    static {
        // This runs once when the class is initialised, before any native method can be bound; if
        // the library is missing, an UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("audiocoreaaudiorecorder");
    }

    /**
     * These codes are passed as the inputPreset argument of create.
     */
    public class AAudioSource {
        public static final int AAUDIO_INPUT_PRESET_GENERIC = 1;
        public static final int AAUDIO_INPUT_PRESET_CAMCORDER = 5;
        public static final int AAUDIO_INPUT_PRESET_VOICE_RECOGNITION = 6;
        public static final int AAUDIO_INPUT_PRESET_VOICE_COMMUNICATION = 7;
        public static final int AAUDIO_INPUT_PRESET_UNPROCESSED = 9;
    }

    /**
     * These codes are passed as the audioFormat argument of create.
     */
    public class AAudioFormat {
        public static final int AAUDIO_FORMAT_INVALID = -1;
        public static final int AAUDIO_FORMAT_UNSPECIFIED = 0;
        public static final int AAUDIO_FORMAT_PCM_I16 = 1;
        public static final int AAUDIO_FORMAT_PCM_FLOAT = 2;
    }

    public native boolean create(int sampleRate, int samplesPerFrame, int audioFormat, int inputPreset);
    public native void close();
    public native boolean start();
    public native int read(byte[] mAudioSamples, int i);
    public native int getBufferCapacityInFrames();
    public native int getBufferSizeInFrames();
    public native int getFramesPerDataCallback();
    public native int getFramesPerBurst();
    public native int getSamplesPerFrame();
    private native void setRecordingDeviceId(int deviceId);
    private native void setRecOn(boolean recOn);
}
