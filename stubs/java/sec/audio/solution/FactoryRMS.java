package sec.audio.solution;

/**
 * Stand-in for the vendor's factory audio analysis library (sec.audio.solution.FactoryRMS). It
 * measures recorded 16-bit stereo PCM (left sample first): the level of each channel, its level in
 * five frequency bands and its harmonic distortion, all computed from the samples it is given.
 * Levels are 20 * log10 of the amplitude in sample units (0 for silence).
 */
public class FactoryRMS {
    private static final int[] CENTER_FREQ = {250, 500, 1000, 2000, 4000};

    private double mSumL, mSumR;
    private int mFrames;
    private int[] mCenterFreq = CENTER_FREQ;
    private final int[] mFreqL = new int[CENTER_FREQ.length];
    private final int[] mFreqR = new int[CENTER_FREQ.length];
    private final float[] mThd = new float[2];
    private final short[] mThdRms = new short[2];

    public void Calc_RMS_init(int size) {
        mSumL = mSumR = 0;
        mFrames = 0;
    }

    public void Calc_RMS_exe(byte[] data, int size) {
        for (int i = 0; i + 3 < size; i += 4) {
            double l = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            double r = (short) ((data[i + 2] & 0xff) | (data[i + 3] << 8));
            mSumL += l * l;
            mSumR += r * r;
            mFrames++;
        }
    }

    public void Calc_RMS_deinit(short[] rms) {
        rms[0] = toDb(mFrames == 0 ? 0 : Math.sqrt(mSumL / mFrames));
        rms[1] = toDb(mFrames == 0 ? 0 : Math.sqrt(mSumR / mFrames));
    }

    /** centerFreq: the band centres in Hz, or null for 250, 500, 1000, 2000 and 4000. */
    public void Calc_FREQ_init(int frameSize, int fftSize, int[] centerFreq) {
        mCenterFreq = centerFreq == null ? CENTER_FREQ : centerFreq;
    }

    /** samples counts both channels; at most fftSize frames of each channel are analysed. */
    public void Calc_CenterFreq_Eng_exe(short[] input, int samples, int fftSize, int sampleRate) {
        int frames = Math.min(samples / 2, fftSize);
        for (int b = 0; b < mFreqL.length; b++) {
            mFreqL[b] = toDb(amplitude(input, 0, frames, mCenterFreq[b], sampleRate));
            mFreqR[b] = toDb(amplitude(input, 1, frames, mCenterFreq[b], sampleRate));
        }
    }

    public void Calc_FREQ_deinit(int[] lchFreqDb, int[] rchFreqDb) {
        System.arraycopy(mFreqL, 0, lchFreqDb, 0, lchFreqDb.length);
        System.arraycopy(mFreqR, 0, rchFreqDb, 0, rchFreqDb.length);
    }

    public void Calc_THD_init() {
        mThd[0] = mThd[1] = 0;
        mThdRms[0] = mThdRms[1] = 0;
    }

    /**
     * The fundamental is the strongest DFT bin; THD is the level of its 2nd to 5th harmonics below
     * the Nyquist frequency against the fundamental, in percent.
     */
    public void Calc_THD_exe(short[] input, int samples, int fftSize, int sampleRate) {
        int frames = Math.min(samples / 2, fftSize);
        for (int ch = 0; ch < 2; ch++) {
            double f0 = 0, a0 = 0, sumSq = 0, harmonics = 0;
            for (int k = 1; k < frames / 2; k++) {
                double a = amplitude(input, ch, frames, (double) k * sampleRate / frames, sampleRate);
                if (a > a0) {
                    a0 = a;
                    f0 = (double) k * sampleRate / frames;
                }
            }
            for (int h = 2; h <= 5 && h * f0 < sampleRate / 2.0; h++) {
                double a = amplitude(input, ch, frames, h * f0, sampleRate);
                harmonics += a * a;
            }
            for (int i = 0; i < frames; i++) {
                sumSq += (double) input[2 * i + ch] * input[2 * i + ch];
            }
            mThd[ch] = a0 == 0 ? 0 : (float) (100 * Math.sqrt(harmonics) / a0);
            mThdRms[ch] = toDb(frames == 0 ? 0 : Math.sqrt(sumSq / frames));
        }
    }

    public void Calc_THD_deinit(float[] thdPct, short[] rmsDb) {
        System.arraycopy(mThd, 0, thdPct, 0, 2);
        System.arraycopy(mThdRms, 0, rmsDb, 0, 2);
    }

    /** Peak amplitude of one channel at freq (a single DFT term over frames samples). */
    private static double amplitude(short[] input, int ch, int frames, double freq, int sampleRate) {
        double re = 0, im = 0, w = 2 * Math.PI * freq / sampleRate;
        for (int i = 0; i < frames; i++) {
            re += input[2 * i + ch] * Math.cos(w * i);
            im -= input[2 * i + ch] * Math.sin(w * i);
        }
        return frames == 0 ? 0 : 2 * Math.hypot(re, im) / frames;
    }

    private static short toDb(double amplitude) {
        return (short) (amplitude < 1 ? 0 : Math.round(20 * Math.log10(amplitude)));
    }
}
