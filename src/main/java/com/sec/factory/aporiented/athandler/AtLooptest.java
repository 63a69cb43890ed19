/*
 * Handles the LOOPTEST command: depending on its arguments it starts or stops an audio loopback
 * through the audio module, or records from the microphones and answers with measured values.
 * handleCommand checks the argument count, matches the argument pattern and, for the measuring
 * cases, builds an AudioRecording and sets its read count, skip count and STATE. It then calls a
 * start method that runs a background recording thread, and a getter that joins that thread with a
 * timeout and formats one stored per-microphone list. Every read goes through an init, exe and
 * deinit cycle of the outer FactoryRMS helper, and its results are appended to lists that become
 * comma strings, or NG when empty.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.SystemProperties;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sec.audio.solution.FactoryRMS;

/**
 * Holds the FactoryRMS helper that every AudioRecording created here reaches through its outer
 * reference, so all recordings of one handler share a single helper.
 */
public class AtLooptest extends AtCommandHandler {
    public static final int INTERVAL = 5000;
    /**
     * Passed to containsTestCase as the int 95, so the test case looked up is the string "95";
     * when its text contains SWAP_RMS_LR the commands read the other microphone list.
     */
    private static final byte TEST_ECHO_TEST = 0x5f;
    /**
     * Looked up as the string "196" by containsTestCase; the 0,3,9 branch uses it to flip the
     * order of its two lists.
     */
    private static final int TEST_MIC_GAIN = 196;
    /**
     * Created in the constructor; getRMSValue, getFreqValue and getThdValue only log and skip the
     * measurement when it is null.
     */
    FactoryRMS mFactoryRMS;
    /**
     * Starts false in the constructor; while false, the first AudioRecording constructor and
     * stopRecording send factory_test_mic_check on and off, while true they only log.
     */
    private boolean isBtPcmMode;

    /**
     * One measuring session: a constructor prepares an AudioRecord and buffers, a start method
     * launches a thread that reads and measures, and a getter waits for that thread and formats a
     * result list. The thread releases the recorder and sets mRecorder to null when it ends, so a
     * later start on the same instance finds no recorder and does nothing.
     */
    public class AudioRecording {
        protected static final int AUDIO_FORMAT = 2;
        protected static final String AUDIO_PARAMETER_L_VALUE = "L_value=";
        protected static final String AUDIO_PARAMETER_R_VALUE = "R_value=";
        /**
         * Byte order flags for ChangeByteOrder, compared for equality only.
         */
        public static final int BIG_ENDIAN = 99998;
        protected static final int CHANNEL_CONFIG = 12;
        public static final int LITTLE_ENDIAN = 99999;
        /**
         * Microphone selectors: STATE picks the factory_test_mic_check value a start method sends,
         * and the getters use the same ids to choose a result list.
         */
        public static final int MIC1 = 2000;
        public static final int MIC1MIC2 = 2002;
        public static final int MIC2 = 2001;
        public static final int MIC3 = 2003;
        public static final int MIC4 = 2005;
        public static final int MICNONE = -1;
        /**
         * Matches the five-slot Lch_Freq_dB and Rch_Freq_dB arrays that the frequency constructor
         * allocates.
         */
        public static final int NUM_BAND = 5;
        protected static final int SAMPLE_RATE = 16000;
        public static final int SPKMIC1 = 2004;
        public static final int UPDATE_RMS = 1000;
        /**
         * Number of reads stored after the skipped ones; the start loops run RECODING_LOOP_CNT +
         * SKIP_SAMPLING_CNT iterations. Every recording branch of handleCommand sets it through
         * setRmsCount before starting.
         */
        protected int RECODING_LOOP_CNT = Integer.MAX_VALUE;
        /**
         * Leading reads that are measured but not stored; with 1, iteration 0 is logged as skipped
         * and storing starts at iteration 1.
         */
        protected int SKIP_SAMPLING_CNT = 1;
        /**
         * Milliseconds each loop iteration sleeps before reading; with the default 200, five
         * iterations sleep one second in total besides the read time.
         */
        protected int DURATION_MIC_TEST_ON_OFF = 200;
        /**
         * Read by the recording thread when it starts and by the update methods on every stored
         * read, so it must be set before the start call.
         */
        public int STATE = MIC1MIC2;
        protected int audioSource = 5;
        protected int mBufferSize = 0;
        /**
         * Shared by the recording thread, which fills it with read, and the measuring call that
         * runs right after on the same thread; its length equals mBufferSize so one read can fill
         * it.
         */
        byte[] buffer = null;
        protected AudioRecord mRecorder = null;
        /**
         * Result of the last read, passed as size to the measuring calls; zero or a negative error
         * code makes them skip the measurement.
         */
        protected int mReadBytes = 0;
        /**
         * Current recording thread: the loops check its interrupt flag, the getters join it, and
         * stopRecording interrupts it and then sets the field to null.
         */
        public Thread mThread = null;
        /**
         * Set true at each loop iteration and false after the thread's cleanup; stopRecording
         * polls it to know when the recorder has been released.
         */
        protected boolean mIsRecording = false;
        protected String CLASS_NAME = "AtLooptest.AudioRecording";
        /**
         * Latest "L,R" pair written by the timed startRecording(int); null until a read there
         * completes.
         */
        String rms_str = null;
        /**
         * Starts at 2 and is doubled in the two-argument constructor until it reaches at least
         * FRAME_SIZE.
         */
        protected int FFT_SIZE = 2;
        /**
         * The minimum buffer size in bytes reported by AudioRecord, reused as the frame length for
         * the frequency and THD calculations.
         */
        protected int FRAME_SIZE = 0;
        /**
         * Samples converted from buffer; sized FRAME_SIZE * 2 because the byte buffer holds
         * FRAME_SIZE * 4 bytes at two bytes per sample.
         */
        short[] Input_buf = null;
        /**
         * Band values per channel written by Calc_FREQ_deinit after each read and then copied into
         * the freq lists.
         */
        int[] Lch_Freq_dB = null;
        int[] Rch_Freq_dB = null;
        /**
         * Two-slot outputs of Calc_THD_deinit; updateInternalThd stores index 1 for MIC1 and index
         * 0 for MIC2.
         */
        float[] LR_thd_pct = null;
        short[] LR_rms_dB = null;
        protected AudioManager mAudioManager;
        /**
         * Appended only by the recording thread and read by the getters after the join; mic1 lists
         * take the right channel value and mic2 lists the left.
         */
        protected ArrayList<Integer> mMic1RmsList;
        protected ArrayList<Integer> mMic2RmsList;
        protected ArrayList<Integer> mMic3RmsList;
        protected ArrayList<Integer> mMic4RmsList;
        /**
         * Created only by the two-argument constructor with isFreq true; in any other instance
         * they stay null, which listToString answers with NG.
         */
        protected ArrayList<Integer> mMic1FreqList;
        protected ArrayList<Integer> mMic2FreqList;
        protected ArrayList<Integer> mMic3FreqList;
        /**
         * Created only by the two-argument constructor with isFreq false.
         */
        protected ArrayList<Float> mMic1ThdList;
        protected ArrayList<Float> mMic2ThdList;
        protected ArrayList<Float> mMic3ThdList;
        protected ArrayList<Float> mMic1ThdRmsList;
        protected ArrayList<Float> mMic2ThdRmsList;
        protected ArrayList<Float> mMic3ThdRmsList;

        /**
         * Sets up an RMS session: the buffer is five times the reported minimum, so a minimum of
         * 1280 bytes makes each read ask for 6400 bytes. It sends factory_test_mic_check=on here,
         * before startRecording sends the value for STATE, unless BT PCM mode is set.
         */
        AudioRecording(Context context) {
            this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.mMic1RmsList = new ArrayList<>();
            this.mMic2RmsList = new ArrayList<>();
            this.mMic3RmsList = new ArrayList<>();
            this.mMic4RmsList = new ArrayList<>();
            if (!AtLooptest.this.isBtPcmMode) {
                FtUtil.log_d(this.CLASS_NAME, "AudioRecording", "factory_test_mic_check=on");
                this.mAudioManager.setParameters("factory_test_mic_check=on");
            } else {
                FtUtil.log_d(this.CLASS_NAME, "AudioRecording", "BT PCM Mode on... so factory_test_mic_check param is not needed.");
            }
            this.mBufferSize = AudioRecord.getMinBufferSize(16000, 12, 2);
            this.mBufferSize *= 5;
            this.buffer = new byte[this.mBufferSize];
            // The recorder is created here but started only by the recording thread; mBufferSize
            // serves both as the AudioRecord buffer size and as the read length.
            this.mRecorder = new AudioRecord(this.audioSource, 16000, 12, 2, this.mBufferSize);
            this.mReadBytes = 0;
        }

        /**
         * Sets up a frequency session when isFreq is true, otherwise a THD session, both sized
         * from one minimum buffer size. For a minimum of 1280 bytes, FFT_SIZE grows 2, 4, and so
         * on up to 2048, the byte buffer is 5120 bytes and Input_buf holds 2560 samples. Neither
         * path checks BT PCM mode before sending the parameter.
         */
        AudioRecording(Context context, boolean isFreq) {
            if (isFreq) {
                this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                this.mMic1FreqList = new ArrayList<>();
                this.mMic2FreqList = new ArrayList<>();
                this.mMic3FreqList = new ArrayList<>();
                FtUtil.log_d(this.CLASS_NAME, "AudioRecording", "factory_test_mic_check=on");
                this.mAudioManager.setParameters("factory_test_mic_check=on");
                this.FRAME_SIZE = AudioRecord.getMinBufferSize(16000, 12, 2);
                // FFT size is the smallest power of two not below the frame size
                while (this.FRAME_SIZE > this.FFT_SIZE) {
                    this.FFT_SIZE *= 2;
                }
                this.mBufferSize = this.FRAME_SIZE * 4;
                this.buffer = new byte[this.mBufferSize];
                this.Input_buf = new short[this.FRAME_SIZE * 2];
                this.Lch_Freq_dB = new int[5];
                this.Rch_Freq_dB = new int[5];
                this.mRecorder = new AudioRecord(this.audioSource, 16000, 12, 2, this.mBufferSize);
                this.mReadBytes = 0;
                // Returning here keeps the THD setup below from running for a frequency session.
                return;
            }
            this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.mMic1ThdList = new ArrayList<>();
            this.mMic2ThdList = new ArrayList<>();
            this.mMic3ThdList = new ArrayList<>();
            this.mMic1ThdRmsList = new ArrayList<>();
            this.mMic2ThdRmsList = new ArrayList<>();
            this.mMic3ThdRmsList = new ArrayList<>();
            FtUtil.log_d(this.CLASS_NAME, "AudioRecording", "factory_test_mic_check=on");
            this.mAudioManager.setParameters("factory_test_mic_check=on");
            this.mAudioManager.setParameters("factory_test_mic_check=thd");
            this.FRAME_SIZE = AudioRecord.getMinBufferSize(16000, 12, 2);
            while (this.FRAME_SIZE > this.FFT_SIZE) {
                this.FFT_SIZE *= 2;
            }
            this.mBufferSize = this.FRAME_SIZE * 4;
            this.buffer = new byte[this.mBufferSize];
            this.Input_buf = new short[this.FRAME_SIZE * 2];
            // One slot per channel, filled by Calc_THD_deinit after each read.
            this.LR_thd_pct = new float[2];
            this.LR_rms_dB = new short[2];
            this.mRecorder = new AudioRecord(this.audioSource, 16000, 12, 2, this.mBufferSize);
            this.mReadBytes = 0;
        }

        /**
         * Returns the integer that follows key in a ';'-separated string, or -1 when either string
         * is null or empty, the key is absent, or the remainder is not a number. For
         * "L_value=12;R_value=34" and key "R_value=", the pair "R_value=34" starts with the key,
         * removing the key leaves "34", and 34 is returned. When several pairs start with the key,
         * the last one wins.
         */
        protected int getParameter(String keyValuePairs, String key) {
            FtUtil.log_d(this.CLASS_NAME, "getParameter", "keys: " + keyValuePairs);
            FtUtil.log_d(this.CLASS_NAME, "getParameter", "target: " + key);
            String value = "-1";
            if (keyValuePairs == null || keyValuePairs.isEmpty() || key == null || key.isEmpty()) {
                return -1;
            }
            // When the key appears nowhere, value stays "-1" and parses to -1.
            if (keyValuePairs.contains(key)) {
                for (String keyValue : keyValuePairs.split(";")) {
                    if (keyValue.startsWith(key)) {
                        value = keyValue.replaceAll(key, "");
                    }
                }
            }
            FtUtil.log_d(this.CLASS_NAME, "getParameter", "target param: " + value);
            int ret = -1;
            if (value == null) {
                return -1;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ne) {
                FtUtil.log_e(ne);
                return ret;
            }
        }

        /**
         * Sets how many reads are stored after the skipped ones; 3 gives three entries per RMS
         * list, or fifteen per freq list.
         */
        public void setRmsCount(int count) {
            FtUtil.log_d(this.CLASS_NAME, "setRmsCount", "count: " + count);
            this.RECODING_LOOP_CNT = count;
        }

        /**
         * Sets how many leading reads are measured but discarded; the 0,3 commands pass the
         * LOOPTEST_COMMAND_DROP_COUNT feature value.
         */
        public void setRmsSkipCount(int count) {
            FtUtil.log_d(this.CLASS_NAME, "setRmsSkipCount", "count: " + count);
            this.SKIP_SAMPLING_CNT = count;
        }

        /**
         * Sets the sleep in milliseconds before each read; the 0,6 to 0,9 commands pass the first
         * underscore field of args[2].
         */
        public void setReadInterval(int count) {
            FtUtil.log_d(this.CLASS_NAME, "setReadInterval", "time: " + count);
            this.DURATION_MIC_TEST_ON_OFF = count;
        }

        /**
         * Asks the audio manager for the rms_value parameter and returns the raw string without
         * parsing it.
         */
        public String getRMS() {
            String value = this.mAudioManager.getParameters("rms_value");
            FtUtil.log_d(this.CLASS_NAME, "getRMS", "value: " + value);
            return value;
        }

        /**
         * Runs one init, exe, deinit cycle of FactoryRMS over the first size bytes and returns two
         * shorts, index 0 logged as L and index 1 as R. Returns null when the helper is missing,
         * the data is null, or size is zero or negative, which covers a read that returned an
         * error code.
         */
        public short[] getRMSValue(byte[] mData, int size) {
            if (AtLooptest.this.mFactoryRMS == null) {
                FtUtil.log_w(this.CLASS_NAME, "getRMS", "mFactoryRMS is null");
                return null;
            }
            if (mData == null || size <= 0) {
                FtUtil.log_w(this.CLASS_NAME, "getRMS", "data is null or size is lower than 0");
                return null;
            }
            FtUtil.log_d(this.CLASS_NAME, "getRMS", "data length = " + mData.length + ", size = " + size);
            // The three calls run in this order for every read; deinit writes the result into rms.
            AtLooptest.this.mFactoryRMS.Calc_RMS_init(size);
            AtLooptest.this.mFactoryRMS.Calc_RMS_exe(mData, size);
            short[] rms = new short[2];
            AtLooptest.this.mFactoryRMS.Calc_RMS_deinit(rms);
            FtUtil.log_d(this.CLASS_NAME, "getRMS", "L=" + (int) rms[0] + ", R=" + (int) rms[1]);
            return rms;
        }

        /**
         * Converts the buffer to 16-bit samples and runs the center-frequency calculation, leaving
         * the band values per channel in Lch_Freq_dB and Rch_Freq_dB. Nothing is returned; when
         * the helper or the data is missing the arrays keep their earlier contents, and the caller
         * stores them all the same.
         */
        public void getFreqValue(byte[] mData, int size) {
            if (AtLooptest.this.mFactoryRMS == null) {
                FtUtil.log_w(this.CLASS_NAME, "getFreqValue", "mFactoryRMS is null");
            } else if (mData == null || size <= 0) {
                FtUtil.log_w(this.CLASS_NAME, "getFreqValue", "data is null or size is lower than 0");
            } else {
                FtUtil.log_d(this.CLASS_NAME, "getFreqValue", "data length = " + mData.length + ", size = " + size);
                AtLooptest.this.mFactoryRMS.Calc_FREQ_init(this.FRAME_SIZE, this.FFT_SIZE, null);
                byte[] tempData = new byte[2];
                // Each byte pair, low byte first, becomes one sample; the loop covers the whole
                // buffer, whose length is FRAME_SIZE * 4, so it fills exactly the FRAME_SIZE * 2
                // slots of Input_buf.
                for (int i = 0; i < mData.length / 2; i++) {
                    tempData[0] = mData[i * 2];
                    tempData[1] = mData[(i * 2) + 1];
                    this.Input_buf[i] = BytesToShort(tempData, LITTLE_ENDIAN);
                }
                AtLooptest.this.mFactoryRMS.Calc_CenterFreq_Eng_exe(this.Input_buf, this.FRAME_SIZE * 2, this.FFT_SIZE, 16000);
                AtLooptest.this.mFactoryRMS.Calc_FREQ_deinit(this.Lch_Freq_dB, this.Rch_Freq_dB);
            }
        }

        /**
         * Same conversion as getFreqValue, then a THD calculation whose percent and level per
         * channel land in LR_thd_pct and LR_rms_dB.
         */
        public void getThdValue(byte[] mData, int size) {
            if (AtLooptest.this.mFactoryRMS == null) {
                FtUtil.log_w(this.CLASS_NAME, "getThdValue", "mFactoryRMS is null");
            } else if (mData == null || size <= 0) {
                FtUtil.log_w(this.CLASS_NAME, "getThdValue", "data is null or size is lower than 0");
            } else {
                FtUtil.log_d(this.CLASS_NAME, "getThdValue", "data length = " + mData.length + ", size = " + size);
                AtLooptest.this.mFactoryRMS.Calc_THD_init();
                byte[] tempData = new byte[2];
                for (int i = 0; i < mData.length / 2; i++) {
                    tempData[0] = mData[i * 2];
                    tempData[1] = mData[(i * 2) + 1];
                    this.Input_buf[i] = BytesToShort(tempData, LITTLE_ENDIAN);
                }
                AtLooptest.this.mFactoryRMS.Calc_THD_exe(this.Input_buf, this.FRAME_SIZE * 2, this.FFT_SIZE, 16000);
                AtLooptest.this.mFactoryRMS.Calc_THD_deinit(this.LR_thd_pct, this.LR_rms_dB);
            }
        }

        /**
         * Blocking variant: the thread reads with no count limit until interrupted, keeping only
         * the latest "L,R" pair in rms_str. The caller waits up to timeout ms, then stopRecording
         * interrupts the thread and waits until it has released the recorder, and the last pair is
         * returned, or null if no read finished. STATE and the skip count play no part here.
         */
        public String startRecording(int timeout) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    if (AudioRecording.this.mRecorder != null) {
                        AudioRecording.this.mRecorder.startRecording();
                        while (AudioRecording.this.mRecorder != null) {
                            AudioRecording.this.mIsRecording = true;
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "start AudioRecord.read, mBufferSize : " + AudioRecording.this.mBufferSize);
                            AudioRecording.this.mReadBytes = AudioRecording.this.mRecorder.read(AudioRecording.this.buffer, 0, AudioRecording.this.mBufferSize);
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "finish AudioRecord.read");
                            short[] rms = AudioRecording.this.getRMSValue(AudioRecording.this.buffer, AudioRecording.this.mReadBytes);
                            short rms_L = rms[0];
                            short rms_R = rms[1];
                            AudioRecording.this.rms_str = String.valueOf(rms_L) + "," + String.valueOf(rms_R);
                            // The interrupt flag is checked only after a read and its measurement,
                            // so stopping waits for the current read to return.
                            if (AudioRecording.this.mThread.isInterrupted()) {
                                break;
                            }
                        }
                        if (AudioRecording.this.mRecorder != null) {
                            if (AudioRecording.this.mRecorder.getState() == 3) {
                                AudioRecording.this.mRecorder.stop();
                            }
                            AudioRecording.this.mRecorder.release();
                            AudioRecording.this.mRecorder = null;
                        }
                        AudioRecording.this.mIsRecording = false;
                    }
                }
            });
            this.mThread = thread;
            thread.start();
            try {
                this.mThread.join(timeout);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Throwable t) {
                // Any other throwable stops the recording before it propagates, so the recorder
                // does not keep running.
                stopRecording();
                throw t;
            }
            stopRecording();
            return this.rms_str;
        }

        /**
         * Returns true at once; the work runs on a new thread and the results are collected with
         * getRmsValue. The thread sends the factory_test_mic_check value for STATE, starts the
         * recorder and, in each iteration, waits for the recording state, sleeps
         * DURATION_MIC_TEST_ON_OFF, reads, measures and stores unless the index is still in the
         * skip range. It then stops and releases the recorder, sends off and clears mIsRecording.
         */
        public boolean startRecording() {
            FtUtil.log_d(this.CLASS_NAME, "startRecording", null);
            this.mThread = new Thread(new Runnable() {
                public void run() {
                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "Started");
                    if (AudioRecording.this.mRecorder != null) {
                        // MIC4 maps to mic4 here; any STATE not listed, such as MICNONE, gets
                        // third.
                        if (AudioRecording.this.STATE == MIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=main");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=main");
                        } else if (AudioRecording.this.STATE == MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=sub");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=sub");
                        } else if (AudioRecording.this.STATE == MIC1MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=2mic");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=2mic");
                        } else if (AudioRecording.this.STATE == SPKMIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=spk_mic1");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=spk_mic1");
                        } else if (AudioRecording.this.STATE == MIC3) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=mic3");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=mic3");
                        } else if (AudioRecording.this.STATE == MIC4) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=mic4");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=mic4");
                        } else {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=third");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=third");
                        }
                        AudioRecording.this.mRecorder.startRecording();
                        // With skip 2 and count 3, i runs from 0 to 4: reads 0 and 1 are logged as
                        // skipped and reads 2, 3 and 4 are stored, three values per list.
                        for (int i = 0; i < AudioRecording.this.RECODING_LOOP_CNT + AudioRecording.this.SKIP_SAMPLING_CNT; i++) {
                            if (AudioRecording.this.mThread.isInterrupted() || AudioRecording.this.mRecorder == null) {
                                break;
                            }
                            AudioRecording.this.mIsRecording = true;
                            // Polls every 50 ms until the recorder reports that it is recording;
                            // an interrupt caught here ends only this wait.
                            while (true) {
                                if (AudioRecording.this.mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                    break;
                                }
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "waiting recording...", null);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    FtUtil.log_e(e);
                                    break;
                                }
                            }
                            try {
                                // An interrupt during this sleep throws and ends the loop, which
                                // is how stopRecording halts a read cycle.
                                Thread.sleep(AudioRecording.this.DURATION_MIC_TEST_ON_OFF);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "start AudioRecord.read, mBufferSize : " + AudioRecording.this.mBufferSize);
                                AudioRecording.this.mReadBytes = AudioRecording.this.mRecorder.read(AudioRecording.this.buffer, 0, AudioRecording.this.mBufferSize);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "finish AudioRecord.read");
                                short[] rms = AudioRecording.this.getRMSValue(AudioRecording.this.buffer, AudioRecording.this.mReadBytes);
                                // A null measurement still uses up its iteration, so fewer than
                                // RECODING_LOOP_CNT values can be stored.
                                if (rms == null) {
                                    continue;
                                }
                                short rms_L = rms[0];
                                short rms_R = rms[1];
                                if (i >= AudioRecording.this.SKIP_SAMPLING_CNT) {
                                    // Arguments go right channel first: updateInternal stores
                                    // rms[1] in the MIC1 list and rms[0] in the MIC2 list.
                                    AudioRecording.this.updateInternal(rms_R, rms_L);
                                } else {
                                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "Initial RMS Value is skipped", "Skipped count = " + i);
                                }
                            } catch (InterruptedException ie) {
                                FtUtil.log_e(ie);
                                break;
                            }
                        }
                        // The thread releases the recorder it used; setting mRecorder to null also
                        // ends a loop on another path and makes a later start method skip its
                        // work.
                        if (AudioRecording.this.mRecorder != null) {
                            if (AudioRecording.this.mRecorder.getState() == 3) {
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "stop");
                                AudioRecording.this.mRecorder.stop();
                            }
                            AudioRecording.this.mRecorder.release();
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecording", "release");
                            AudioRecording.this.mRecorder = null;
                        }
                        FtUtil.log_d(AudioRecording.this.CLASS_NAME, "stopRecording", "factory_test_mic_check=off");
                        AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=off");
                        // Cleared last, so stopRecording returns only after the recorder is
                        // released and off has been sent.
                        AudioRecording.this.mIsRecording = false;
                    }
                }
            });
            this.mThread.start();
            return true;
        }

        /**
         * Same loop as startRecording, but each read runs getFreqValue and updateInternalFreq
         * stores the band values of both channels. This STATE mapping has no MIC4 entry, so MIC4
         * sends third.
         */
        public boolean startRecordingForFreq() {
            FtUtil.log_d(this.CLASS_NAME, "startRecordingForFreq", null);
            this.mThread = new Thread(new Runnable() {
                public void run() {
                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForFreq", "Started");
                    if (AudioRecording.this.mRecorder != null) {
                        if (AudioRecording.this.STATE == MIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=main");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=main");
                        } else if (AudioRecording.this.STATE == MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=sub");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=sub");
                        } else if (AudioRecording.this.STATE == MIC1MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=2mic");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=2mic");
                        } else if (AudioRecording.this.STATE == SPKMIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=spk_mic1");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=spk_mic1");
                        } else if (AudioRecording.this.STATE == MIC3) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=mic3");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=mic3");
                        } else {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=third");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=third");
                        }
                        AudioRecording.this.mRecorder.startRecording();
                        for (int i = 0; i < AudioRecording.this.RECODING_LOOP_CNT + AudioRecording.this.SKIP_SAMPLING_CNT; i++) {
                            if (AudioRecording.this.mThread.isInterrupted() || AudioRecording.this.mRecorder == null) {
                                break;
                            }
                            AudioRecording.this.mIsRecording = true;
                            while (true) {
                                if (AudioRecording.this.mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                    break;
                                }
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "waiting recording...", null);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ie) {
                                    FtUtil.log_e(ie);
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(AudioRecording.this.DURATION_MIC_TEST_ON_OFF);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForFreq", "start AudioRecord.read, mBufferSize : " + AudioRecording.this.mBufferSize);
                                AudioRecording.this.mReadBytes = AudioRecording.this.mRecorder.read(AudioRecording.this.buffer, 0, AudioRecording.this.mBufferSize);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForFreq", "finish AudioRecord.read");
                                AudioRecording.this.getFreqValue(AudioRecording.this.buffer, AudioRecording.this.mReadBytes);
                                if (i >= AudioRecording.this.SKIP_SAMPLING_CNT) {
                                    // Right channel bands go to the mic1 list and left bands to
                                    // mic2; with five bands and 3 stored reads each list holds 15
                                    // values.
                                    AudioRecording.this.updateInternalFreq(AudioRecording.this.Rch_Freq_dB, AudioRecording.this.Lch_Freq_dB);
                                } else {
                                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "Initial RMS Value is skipped", "Skipped count = " + i);
                                }
                            } catch (InterruptedException ie) {
                                FtUtil.log_e(ie);
                                break;
                            }
                        }
                        if (AudioRecording.this.mRecorder != null) {
                            if (AudioRecording.this.mRecorder.getState() == 3) {
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForFreq", "stop");
                                AudioRecording.this.mRecorder.stop();
                            }
                            AudioRecording.this.mRecorder.release();
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForFreq", "release");
                            AudioRecording.this.mRecorder = null;
                        }
                        FtUtil.log_d(AudioRecording.this.CLASS_NAME, "stopRecording", "factory_test_mic_check=off");
                        AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=off");
                        AudioRecording.this.mIsRecording = false;
                    }
                }
            });
            this.mThread.start();
            return true;
        }

        /**
         * Same loop for THD: each read runs getThdValue and updateInternalThd stores percent and
         * level per channel. Only MIC1, MIC2, MIC1MIC2 and SPKMIC1 have their own values; MIC3,
         * MIC4 and any other STATE send third.
         */
        public boolean startRecordingForThd() {
            FtUtil.log_d(this.CLASS_NAME, "startRecordingForThd", null);
            this.mThread = new Thread(new Runnable() {
                public void run() {
                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForThd", "Started");
                    if (AudioRecording.this.mRecorder != null) {
                        if (AudioRecording.this.STATE == MIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=main");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=main");
                        } else if (AudioRecording.this.STATE == MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=sub");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=sub");
                        } else if (AudioRecording.this.STATE == MIC1MIC2) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=2mic");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=2mic");
                        } else if (AudioRecording.this.STATE == SPKMIC1) {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=spk_mic1");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=spk_mic1");
                        } else {
                            AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=third");
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "setParameters-factory_test_mic_check=third");
                        }
                        AudioRecording.this.mRecorder.startRecording();
                        for (int i = 0; i < AudioRecording.this.RECODING_LOOP_CNT + AudioRecording.this.SKIP_SAMPLING_CNT; i++) {
                            if (AudioRecording.this.mThread.isInterrupted() || AudioRecording.this.mRecorder == null) {
                                break;
                            }
                            AudioRecording.this.mIsRecording = true;
                            while (true) {
                                if (AudioRecording.this.mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                    break;
                                }
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "waiting recording...", null);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ie) {
                                    FtUtil.log_e(ie);
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(AudioRecording.this.DURATION_MIC_TEST_ON_OFF);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForThd", "start AudioRecord.read, mBufferSize : " + AudioRecording.this.mBufferSize);
                                AudioRecording.this.mReadBytes = AudioRecording.this.mRecorder.read(AudioRecording.this.buffer, 0, AudioRecording.this.mBufferSize);
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForThd", "finish AudioRecord.read");
                                AudioRecording.this.getThdValue(AudioRecording.this.buffer, AudioRecording.this.mReadBytes);
                                if (i >= AudioRecording.this.SKIP_SAMPLING_CNT) {
                                    AudioRecording.this.updateInternalThd(AudioRecording.this.LR_thd_pct, AudioRecording.this.LR_rms_dB);
                                } else {
                                    FtUtil.log_d(AudioRecording.this.CLASS_NAME, "Initial RMS Value is skipped", "Skipped count = " + i);
                                }
                            } catch (InterruptedException ie) {
                                FtUtil.log_e(ie);
                                break;
                            }
                        }
                        if (AudioRecording.this.mRecorder != null) {
                            if (AudioRecording.this.mRecorder.getState() == 3) {
                                FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForThd", "stop");
                                AudioRecording.this.mRecorder.stop();
                            }
                            AudioRecording.this.mRecorder.release();
                            FtUtil.log_d(AudioRecording.this.CLASS_NAME, "startRecordingForThd", "release");
                            AudioRecording.this.mRecorder = null;
                        }
                        FtUtil.log_d(AudioRecording.this.CLASS_NAME, "stopRecording", "factory_test_mic_check=off");
                        AudioRecording.this.mAudioManager.setParameters("factory_test_mic_check=off");
                        AudioRecording.this.mIsRecording = false;
                    }
                }
            });
            this.mThread.start();
            return true;
        }

        /**
         * Appends one value to the mic1 and mic2 lists per stored read; when STATE is MIC3 or MIC4
         * the same right and left values also go to the mic3 and mic4 lists, which the 0,3,6
         * command reads.
         */
        protected void updateInternal(int rms_R, int rms_L) {
            this.mMic1RmsList.add(Integer.valueOf(rms_R));
            this.mMic2RmsList.add(Integer.valueOf(rms_L));
            int i = this.STATE;
            if (i == MIC3 || i == MIC4) {
                this.mMic3RmsList.add(Integer.valueOf(rms_R));
                this.mMic4RmsList.add(Integer.valueOf(rms_L));
            }
        }

        /**
         * Appends every band of each channel in band order, so a list runs band by band within a
         * read and read by read; a MIC3 session also copies the right channel bands to the mic3
         * list.
         */
        protected void updateInternalFreq(int[] rch_Freq_dB, int[] lch_Freq_dB) {
            for (int add : rch_Freq_dB) {
                this.mMic1FreqList.add(Integer.valueOf(add));
            }
            for (int add : lch_Freq_dB) {
                this.mMic2FreqList.add(Integer.valueOf(add));
            }
            if (this.STATE == MIC3) {
                for (int add : rch_Freq_dB) {
                    this.mMic3FreqList.add(Integer.valueOf(add));
                }
            }
        }

        /**
         * Index 1 goes to the mic1 lists and index 0 to the mic2 lists, the same right and left
         * split as updateInternal; the length checks skip any array with fewer than two slots.
         * Levels are boxed as Float so both kinds of list format the same way with DecimalFormat.
         */
        protected void updateInternalThd(float[] LR_thd_pct2, short[] LR_rms_dB2) {
            if (LR_thd_pct2.length > 1) {
                this.mMic1ThdList.add(Float.valueOf(LR_thd_pct2[1]));
                this.mMic2ThdList.add(Float.valueOf(LR_thd_pct2[0]));
                if (this.STATE == MIC3) {
                    this.mMic3ThdList.add(Float.valueOf(LR_thd_pct2[1]));
                }
            }
            if (LR_rms_dB2.length > 1) {
                this.mMic1ThdRmsList.add(Float.valueOf(LR_rms_dB2[1]));
                this.mMic2ThdRmsList.add(Float.valueOf(LR_rms_dB2[0]));
                if (this.STATE == MIC3) {
                    this.mMic3ThdRmsList.add(Float.valueOf(LR_rms_dB2[1]));
                }
            }
        }

        /**
         * Waits up to timeout ms for the recording thread, stops it if still running, then reads
         * the list. A slow recording therefore answers with the values stored so far, or NG
         * if there are none. Accepts MIC1, MIC2, MIC3 and MIC4; MIC1MIC2 and other ids give NG. An
         * interrupt while waiting also gives NG.
         */
        public String getRmsValue(int mic, int timeout) {
            FtUtil.log_d(this.CLASS_NAME, "getRmsValue", "mic : " + mic);
            Thread thread = this.mThread;
            if (thread != null && thread.isAlive()) {
                FtUtil.log_d(this.CLASS_NAME, "getRmsValue", "timeout: " + timeout);
                try {
                    this.mThread.join(timeout);
                } catch (InterruptedException e) {
                    FtUtil.log_d(this.CLASS_NAME, "getRmsValue", "Time out to Join thread.");
                    return "NG";
                }
                FtUtil.log_d(this.CLASS_NAME, "getRmsValue", "Join Recording thread.");
                if (thread.isAlive()) {
                    stopRecording();
                }
            }
            // The mic1 list holds right channel values and the mic2 list the left ones, so
            // choosing MIC2 instead of MIC1 returns the other channel.
            if (mic == MIC1) {
                return listToString(this.mMic1RmsList);
            }
            if (mic == MIC2) {
                return listToString(this.mMic2RmsList);
            }
            if (mic == MIC3) {
                return listToString(this.mMic3RmsList);
            }
            if (mic != MIC4) {
                return "NG";
            }
            return listToString(this.mMic4RmsList);
        }

        /**
         * Waits up to timeout ms for the frequency thread and stops it if it is still running,
         * then formats the list for MIC1, MIC2 or MIC3. MIC4 and other ids give NG, as does an
         * interrupt while waiting; three stored reads give 15 comma-separated numbers.
         */
        public String getFreqValue(int mic, int timeout) {
            Thread thread = this.mThread;
            if (thread != null && thread.isAlive()) {
                FtUtil.log_d(this.CLASS_NAME, "getFreqValue", "timeout: " + timeout);
                try {
                    this.mThread.join(timeout);
                } catch (InterruptedException e) {
                    FtUtil.log_d(this.CLASS_NAME, "getFreqValue", "Time out to Join thread.");
                    return "NG";
                }
                FtUtil.log_d(this.CLASS_NAME, "getFreqValue", "Join Recording thread.");
                if (thread.isAlive()) {
                    stopRecording();
                }
            }
            if (mic == MIC1) {
                return listToString(this.mMic1FreqList);
            }
            if (mic == MIC2) {
                return listToString(this.mMic2FreqList);
            }
            if (mic != MIC3) {
                return "NG";
            }
            return listToString(this.mMic3FreqList);
        }

        /**
         * Waits like the other getters but does not stop the thread afterwards. It returns the
         * level list and the THD list of the chosen microphone joined by listToStringforThdTest,
         * or NG for other ids, an interrupt or an empty list.
         */
        public String getThdValue(int mic, int timeout) {
            Thread thread = this.mThread;
            if (thread != null && thread.isAlive()) {
                FtUtil.log_d(this.CLASS_NAME, "getThdValue", "timeout: " + timeout);
                try {
                    this.mThread.join(timeout);
                } catch (InterruptedException e) {
                    FtUtil.log_d(this.CLASS_NAME, "getThdValue", "Time out to Join thread.");
                    return "NG";
                }
                FtUtil.log_d(this.CLASS_NAME, "getThdValue", "Join Recording thread.");
            }
            if (mic == MIC1) {
                return listToStringforThdTest(this.mMic1ThdRmsList, this.mMic1ThdList);
            }
            if (mic == MIC2) {
                return listToStringforThdTest(this.mMic2ThdRmsList, this.mMic2ThdList);
            }
            if (mic != MIC3) {
                return "NG";
            }
            return listToStringforThdTest(this.mMic3ThdRmsList, this.mMic3ThdList);
        }

        /**
         * Joins the values with commas, so [12, 15, 9] gives "12,15,9"; a null or empty list gives
         * NG. Every value is appended with a comma and the regular expression ",$" removes the
         * last one.
         */
        private String listToString(List<?> values) {
            if (values == null || values.size() == 0) {
                return "NG";
            }
            StringBuilder builder = new StringBuilder();
            for (Object value : values) {
                FtUtil.log_d(this.CLASS_NAME, "listToString", String.valueOf(value));
                builder.append(value + ",");
            }
            return builder.toString().replaceAll(",$", "");
        }

        /**
         * Writes the first list joined by "_" with at most one decimal, a comma, then the second
         * list joined by "_" with at most two decimals. For [40.0, 41.26] and [1.234, 2.5] the
         * result is "40_41.3,1.23_2.5". A null or empty list on either side gives NG.
         */
        private String listToStringforThdTest(List<?> values, List<?> freq) {
            if (values == null || values.size() == 0 || freq == null || freq.size() == 0) {
                return "NG";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                DecimalFormat form = new DecimalFormat("#.#");
                FtUtil.log_d(this.CLASS_NAME, "listToStringforThdTest", String.valueOf(form.format(values.get(i))));
                // Only the last entry of the first list is followed by a comma instead of an
                // underscore, which puts the comma between the two groups.
                if (i == values.size() - 1) {
                    builder.append(form.format(values.get(i)) + ",");
                } else {
                    builder.append(form.format(values.get(i)) + "_");
                }
            }
            for (int i = 0; i < freq.size(); i++) {
                DecimalFormat form = new DecimalFormat("#.##");
                FtUtil.log_d(this.CLASS_NAME, "listToStringforThdTest", String.valueOf(form.format(freq.get(i))));
                builder.append(form.format(freq.get(i)) + "_");
            }
            // Every entry of the second list ends with "_", so only the final one is stripped.
            return builder.toString().replaceAll("_$", "");
        }

        /**
         * Sends off unless BT PCM mode is set, interrupts the thread, then polls every 100 ms
         * until mIsRecording is false, so it returns after the thread has released the recorder.
         * With no thread it does not wait; the result is true on every path.
         */
        public boolean stopRecording() {
            if (!AtLooptest.this.isBtPcmMode) {
                FtUtil.log_d(this.CLASS_NAME, "stopRecording", "factory_test_mic_check=off");
                this.mAudioManager.setParameters("factory_test_mic_check=off");
            } else {
                FtUtil.log_d(this.CLASS_NAME, "stopRecording", "factory_test_mic_check=off is not needed due to bt pcm mode");
            }
            Thread thread = this.mThread;
            if (thread != null) {
                thread.interrupt();
                while (this.mIsRecording) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With the field null, later getters skip the join and read the lists straight away.
            this.mThread = null;
            FtUtil.log_d(this.CLASS_NAME, "stopRecording", "Done: ");
            return true;
        }

        /**
         * BIG_ENDIAN returns the same array, LITTLE_ENDIAN returns a reversed copy, and any other
         * order returns a zero-filled array of the same length. For {0x34, 0x12} the LITTLE_ENDIAN
         * result is {0x12, 0x34}.
         */
        private byte[] ChangeByteOrder(byte[] data, int order) {
            byte[] results = new byte[data.length];
            if (order == BIG_ENDIAN) {
                return data;
            }
            if (order != LITTLE_ENDIAN) {
                return results;
            }
            int i = 0;
            while (i < data.length) {
                int next = i + 1;
                results[i] = data[data.length - next];
                i = next;
            }
            return results;
        }

        /**
         * After reordering, data[0] is the high byte and data[1] the low byte; masking with 65280
         * and 255 removes the sign extension from the byte casts. With LITTLE_ENDIAN, {0x34, 0x12}
         * gives 0x1234, which is 4660, and {0xFF, 0xFF} gives -1 after the cast to short.
         */
        private short BytesToShort(byte[] buffers, int order) {
            byte[] data = ChangeByteOrder(buffers, order);
            return (short) ((short) (0 | ((((short) data[0]) << 8) & 65280)) | (((short) data[1]) & 255));
        }
    }

    /**
     * Registers the command name LOOPTEST with three arguments; the FactoryRMS helper is created
     * once here and reused by every recording this handler starts.
     */
    public AtLooptest(Context context) {
        super(context);
        this.isBtPcmMode = false;
        this.CMD_NAME = "LOOPTEST";
        this.CLASS_NAME = "AtLoopback";
        this.NUM_ARGS = 3;
        this.mFactoryRMS = new FactoryRMS();
    }

    /**
     * Synchronized, so commands run one at a time. A recording whose join times out is stopped
     * before its values are read.
     */
    @Override
    public synchronized String handleCommand(String[] args) {
        // Defaults to 0 when the property is missing, which fails every firstApiLevel < 28 check
        // below.
        int firstApiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
        FtUtil.log_d(this.CLASS_NAME, "handleCommand", "firstApiLevel:" + firstApiLevel);
        // Three arguments are expected, four when STAGE_PARALLEL is set; any other count answers
        // NA.
        if (args.length != (STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            return responseNA();
        }
        // The loopback cases start or stop loopback through mModuleAudio and answer OK without
        // checking a result; voice capability and feature flags choose the startLoopback
        // arguments.
        if (checkArgu(args, new String[]{"0", "0", "2"})) {
            this.mModuleAudio.startLoopback(0, 0, false);
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "5"})) {
            if (this.mModuleCommon.isVoiceCapable()) {
                this.mModuleAudio.startLoopback(4, 0, false);
            } else if (Support.Feature.getBoolean("SUPPORT_REALTIME_TYPE_FOR_WIFI", false)) {
                this.mModuleAudio.startLoopback(4, 2, false);
            } else {
                this.mModuleAudio.startLoopback(4, 3, false);
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "8"})) {
            // Allowed on a factory binary at any API level; otherwise it needs a first API level
            // of 28 or more.
            if (!FtUtil.isFactoryBinary() && firstApiLevel < 28) {
                return responseNA();
            }
            this.mModuleAudio.startLoopback(2, 0, false);
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "9"})) {
            if (firstApiLevel < 28) {
                return responseNA();
            }
            if (this.mModuleCommon.isVoiceCapable()) {
                if (Support.Feature.getBoolean("LOOPTEST_COMMAND_DUALMIC_EAR", false)) {
                    this.mModuleAudio.startLoopback(9, 4, false);
                } else {
                    this.mModuleAudio.startLoopback(3, 4, false);
                }
            } else {
                this.mModuleAudio.startLoopback(3, 3, false);
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1", "0"})) {
            this.mModuleAudio.stopLoopback();
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1", "1"})) {
            if (firstApiLevel < 28) {
                return responseNA();
            }
            if (this.mModuleCommon.isVoiceCapable()) {
                this.mModuleAudio.startLoopback(7, 4, false);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "MIC2_EAR_TYPE_PACKET");
            } else if (!this.mModuleCommon.isVoiceCapable()) {
                this.mModuleAudio.startLoopback(7, 3, false);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "MIC2_EAR_TYPE_CODEC");
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1", "2"})) {
            if (firstApiLevel < 28) {
                return responseNA();
            }
            if (this.mModuleCommon.isVoiceCapable()) {
                this.mModuleAudio.startLoopback(8, 4, false);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "MIC3_EAR_TYPE_PACKET");
            } else if (!this.mModuleCommon.isVoiceCapable()) {
                this.mModuleAudio.startLoopback(8, 3, false);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "MIC3_EAR_TYPE_CODEC");
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1", "5"})) {
            // Without this feature flag the answer is NG rather than NA.
            if (Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")) {
                this.mModuleAudio.startLoopback(11, 0, false);
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", "MIC1_SPK2_TYPE_PACKET");
                return responseOK(args[0]);
            }
            return responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"0", "3", "4"})) {
            // The drop count from the feature table becomes the skip count, and three reads are
            // stored after it.
            int mLooptestCommandDropCount = Support.Feature.getInt("LOOPTEST_COMMAND_DROP_COUNT");
            if (this.mModuleAudio.getMicCount() > 0) {
                AudioRecording recoding = new AudioRecording(this.context);
                recoding.setRmsCount(3);
                recoding.setRmsSkipCount(mLooptestCommandDropCount);
                // One microphone or a separated record path selects MIC1, which sends main;
                // otherwise the feature flag chooses between spk_mic1 and 2mic.
                if (this.mModuleAudio.getMicCount() == 1 || Support.Feature.getBoolean("SUPPORT_SEPARATED_RECORD_PATH")) {
                    recoding.STATE = AudioRecording.MIC1;
                } else if (Support.Feature.getBoolean("NOT_USING_STEREO_IN_SPKMIC1_RMS")) {
                    recoding.STATE = AudioRecording.SPKMIC1;
                } else {
                    recoding.STATE = AudioRecording.MIC1MIC2;
                }
                recoding.startRecording();
                int mic = AudioRecording.MIC1;
                if (containsTestCase(TEST_ECHO_TEST, "SWAP_RMS_LR")) {
                    mic = AudioRecording.MIC2;
                }
                // Waits up to 4000 ms; with the default 200 ms sleep and a drop count of 2, the
                // thread sleeps 5 x 200 = 1000 ms plus read time before its list is complete.
                String value = recoding.getRmsValue(mic, 4000);
                return responseString(args[0], value);
            }
            return responseNA();
        } else if (checkArgu(args, new String[]{"0", "3", "5"})) {
            int mLooptestCommandDropCount = Support.Feature.getInt("LOOPTEST_COMMAND_DROP_COUNT");
            // Needs at least two microphones; one or none answers NA.
            if (this.mModuleAudio.getMicCount() <= 1) {
                return responseNA();
            }
            AudioRecording secRecoding = new AudioRecording(this.context);
            secRecoding.setRmsCount(3);
            secRecoding.setRmsSkipCount(mLooptestCommandDropCount);
            if (Support.Feature.getBoolean("SUPPORT_SEPARATED_RECORD_PATH")) {
                secRecoding.STATE = AudioRecording.MIC2;
            } else {
                secRecoding.STATE = AudioRecording.MIC1MIC2;
            }
            secRecoding.startRecording();
            int mic = AudioRecording.MIC2;
            if (containsTestCase(TEST_ECHO_TEST, "SWAP_RMS_LR")) {
                mic = AudioRecording.MIC1;
            }
            String value = secRecoding.getRmsValue(mic, 4000);
            return responseString(args[0], value);
        } else if (checkArgu(args, new String[]{"0", "3", "6"})) {
            int mLooptestCommandDropCount = Support.Feature.getInt("LOOPTEST_COMMAND_DROP_COUNT");
            if (this.mModuleAudio.getMicCount() <= 1) {
                return responseNA();
            }
            AudioRecording tempRecoding = new AudioRecording(this.context);
            tempRecoding.setRmsCount(3);
            tempRecoding.setRmsSkipCount(mLooptestCommandDropCount);
            // STATE MIC3 sends mic3 and makes updateInternal fill the mic3 and mic4 lists, of
            // which mic3 is read here unless swapped.
            tempRecoding.STATE = AudioRecording.MIC3;
            tempRecoding.startRecording();
            int mic = AudioRecording.MIC3;
            if (containsTestCase(TEST_ECHO_TEST, "SWAP_RMS_LR")) {
                mic = AudioRecording.MIC4;
            }
            String value = tempRecoding.getRmsValue(mic, 4000);
            return responseString(args[0], value);
        } else if (checkArgu(args, new String[]{"0", "3", "9"})) {
            int mLooptestCommandDropCount = Support.Feature.getInt("LOOPTEST_COMMAND_DROP_COUNT");
            if (this.mModuleAudio.getMicCount() <= 0) {
                return responseNA();
            }
            AudioRecording recoding = new AudioRecording(this.context);
            recoding.setRmsCount(3);
            recoding.setRmsSkipCount(mLooptestCommandDropCount);
            // Both answers come from one 2mic recording, whose right and left values fill the MIC1
            // and MIC2 lists together.
            recoding.STATE = AudioRecording.MIC1MIC2;
            recoding.startRecording();
            int mic4 = AudioRecording.MIC2;
            int mic5 = AudioRecording.MIC1;
            if (containsTestCase(TEST_MIC_GAIN, "SWAP_RMS_LR")) {
                mic4 = AudioRecording.MIC1;
                mic5 = AudioRecording.MIC2;
            }
            // Two lists joined with a comma. With 3 kept reads each, the first three values come
            // from mic5's list and the last three from mic4's. The first call stops a recording
            // still running, so the second does not wait.
            String value = recoding.getRmsValue(mic5, 4000) + "," + recoding.getRmsValue(mic4, 4000);
            return responseString(args[0], value);
        } else if (checkArgu(args, new String[]{"0", "6"})) {
            String result = "OK";
            if (args[2] == null) {
                return responseNG(args[0]);
            }
            // args[2] must hold three underscore-separated integers: the read interval in ms, the
            // stored read count and the skip count. For "100_3_1" each read sleeps 100 ms and four
            // reads run, the last three stored. A non-numeric field makes Integer.parseInt throw
            // NumberFormatException out of this method.
            String[] values = args[2].split("_");
            if (values.length != 3) {
                return responseNG(args[0]);
            }
            int readInternval = Integer.parseInt(values[0]);
            int frequencyCount = Integer.parseInt(values[1]);
            int skipCount = Integer.parseInt(values[2]);
            // The microphone count is checked only after parsing, so a malformed parameter string
            // answers NG even on a device without microphones.
            if (this.mModuleAudio.getMicCount() <= 0) {
                return responseNA();
            }
            AudioRecording freqRecoding = new AudioRecording(this.context, true);
            freqRecoding.setReadInterval(readInternval);
            freqRecoding.setRmsCount(frequencyCount);
            freqRecoding.setRmsSkipCount(skipCount);
            if (this.mModuleAudio.getMicCount() == 1 || Support.Feature.getBoolean("SUPPORT_SEPARATED_RECORD_PATH")) {
                freqRecoding.STATE = AudioRecording.MIC1;
            } else if (Support.Feature.getBoolean("NOT_USING_STEREO_IN_SPKMIC1_RMS")) {
                freqRecoding.STATE = AudioRecording.SPKMIC1;
            } else {
                freqRecoding.STATE = AudioRecording.MIC1MIC2;
            }
            freqRecoding.startRecordingForFreq();
            int mic = AudioRecording.MIC1;
            if (containsTestCase(TEST_ECHO_TEST, "SWAP_RMS_LR")) {
                mic = AudioRecording.MIC2;
            }
            // Waits up to 10000 ms; the answer is OK,1, followed by the band values, five per
            // stored read, or NG when the list is empty.
            String value = freqRecoding.getFreqValue(mic, 10000);
            if ("NG".equalsIgnoreCase(value)) {
                return responseNG(args[0]);
            }
            return responseString(args[0], result + ",1," + value);
        } else if (checkArgu(args, new String[]{"0", "7"})) {
            String result = "OK";
            if (args[2] == null) {
                return responseNG(args[0]);
            }
            String[] values = args[2].split("_");
            if (values.length != 3) {
                return responseNG(args[0]);
            }
            int readInternval = Integer.parseInt(values[0]);
            int frequencyCount = Integer.parseInt(values[1]);
            int skipCount = Integer.parseInt(values[2]);
            if (this.mModuleAudio.getMicCount() <= 0) {
                return responseNA();
            }
            AudioRecording freqRecoding = new AudioRecording(this.context, true);
            freqRecoding.setReadInterval(readInternval);
            freqRecoding.setRmsCount(frequencyCount);
            freqRecoding.setRmsSkipCount(skipCount);
            // Unlike 0,6, a single microphone does not force a state here; only the separated
            // record path selects MIC2.
            if (Support.Feature.getBoolean("SUPPORT_SEPARATED_RECORD_PATH")) {
                freqRecoding.STATE = AudioRecording.MIC2;
            } else if (Support.Feature.getBoolean("NOT_USING_STEREO_IN_SPKMIC1_RMS")) {
                freqRecoding.STATE = AudioRecording.SPKMIC1;
            } else {
                freqRecoding.STATE = AudioRecording.MIC1MIC2;
            }
            freqRecoding.startRecordingForFreq();
            int mic = AudioRecording.MIC2;
            if (containsTestCase(TEST_ECHO_TEST, "SWAP_RMS_LR")) {
                mic = AudioRecording.MIC1;
            }
            String value = freqRecoding.getFreqValue(mic, 10000);
            if ("NG".equalsIgnoreCase(value)) {
                return responseNG(args[0]);
            }
            return responseString(args[0], result + ",1," + value);
        } else if (checkArgu(args, new String[]{"0", "8"})) {
            String result = "OK";
            if (args[2] == null) {
                return responseNG(args[0]);
            }
            String[] values = args[2].split("_");
            if (values.length != 3) {
                return responseNG(args[0]);
            }
            int readInternval = Integer.parseInt(values[0]);
            int frequencyCount = Integer.parseInt(values[1]);
            int skipCount = Integer.parseInt(values[2]);
            if (this.mModuleAudio.getMicCount() <= 0) {
                return responseNA();
            }
            AudioRecording freqRecoding = new AudioRecording(this.context, true);
            freqRecoding.setReadInterval(readInternval);
            freqRecoding.setRmsCount(frequencyCount);
            freqRecoding.setRmsSkipCount(skipCount);
            // The MIC3 state copies the right channel bands into the mic3 list read below; there
            // is no swap option.
            freqRecoding.STATE = AudioRecording.MIC3;
            freqRecoding.startRecordingForFreq();
            String value = freqRecoding.getFreqValue(AudioRecording.MIC3, 10000);
            if ("NG".equalsIgnoreCase(value)) {
                return responseNG(args[0]);
            }
            return responseString(args[0], result + ",1," + value);
        } else if (!checkArgu(args, new String[]{"0", "9"})) {
            return responseNA();
        } else {
            String result = "OK";
            if (args[2] == null) {
                return responseNG(args[0]);
            }
            String[] values = args[2].split("_");
            // Four fields here: the fourth sets the order of the two lists in the answer.
            if (values.length != 4) {
                return responseNG(args[0]);
            }
            int readInternval = Integer.parseInt(values[0]);
            int frequencyCount = Integer.parseInt(values[1]);
            int skipCount = Integer.parseInt(values[2]);
            int channel = Integer.parseInt(values[3]);
            if (this.mModuleAudio.getMicCount() <= 0) {
                return responseNA();
            }
            AudioRecording freqRecoding = new AudioRecording(this.context, true);
            freqRecoding.setReadInterval(readInternval);
            freqRecoding.setRmsCount(frequencyCount);
            freqRecoding.setRmsSkipCount(skipCount);
            freqRecoding.STATE = AudioRecording.MIC1MIC2;
            freqRecoding.startRecordingForFreq();
            int mic8 = AudioRecording.MIC2;
            int mic9 = AudioRecording.MIC1;
            // Channel 1 puts the MIC2 list first; any other value puts MIC1 first. The first
            // getter call stops a thread still running, so the second one returns at once.
            if (channel == 1) {
                mic8 = AudioRecording.MIC1;
                mic9 = AudioRecording.MIC2;
            }
            String value = freqRecoding.getFreqValue(mic9, 10000) + "," + freqRecoding.getFreqValue(mic8, 10000);
            // An NG from either list fails the whole answer, since the numeric values hold no
            // letters.
            if (value.toUpperCase().contains("NG")) {
                return responseNG(args[0]);
            }
            return responseString(args[0], result + ",1," + value);
        }
    }

    /**
     * Looks up the test case by the decimal string of tc, such as "95" for TEST_ECHO_TEST, and
     * reports whether its text contains target regardless of case; a missing entry counts as
     * false.
     */
    private boolean containsTestCase(int tc, String target) {
        String value = Support.FactoryTestMenu.getTestCase(String.valueOf(tc));
        if (value == null || !value.toLowerCase().contains(target.toLowerCase())) {
            return false;
        }
        return true;
    }
}
