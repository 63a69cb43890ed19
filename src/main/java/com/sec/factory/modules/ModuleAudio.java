package com.sec.factory.modules;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.IOException;

public class ModuleAudio extends ModuleObject {
    private static final String CLASS_NAME = "ModuleAudio";
    private static ModuleAudio mInstance = null;

    private ModuleAudio(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleAudio instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleAudio(context);
        }
        return mInstance;
    }

    private MediaPlayer mMediaPlayer = null;

    private AudioManager getAudioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The amp's suffix on the spk_calibration keys, e.g. "_maxim": the amp vendor node where the
     * device has one, otherwise AUDIO_AMP_TYPE.
     */
    public String getAmpType() {
        String type = Support.Kernel.isExistFile("AUDIO_AMP_VENDOR") ? Support.Kernel.read("AUDIO_AMP_VENDOR")
                : Support.Feature.getString("AUDIO_AMP_TYPE");
        return "_" + type.toLowerCase();
    }

    public int getMicCount() {
        return Support.Feature.getInt("MIC_COUNT");
    }

    /** The key of speaker index's impedance in a calibration result: "rdc=", "rdc2=", ... */
    public String getSpkCalPath(int index) {
        return "rdc" + (index == 0 ? "" : String.valueOf(index + 1)) + "=";
    }

    public String getRcvCalPath(int index) {
        return "rcv_" + getSpkCalPath(index);
    }

    public String getSpkTempPath(int index) {
        return "temp" + (index == 0 ? "" : String.valueOf(index + 1)) + "=";
    }

    /** The pass or fail marker's suffix for the speaker that calPath names, e.g. "rdc2=" gives "_rdc2". */
    public String getTargetType(String calPath) {
        return "_" + calPath.replace("=", "");
    }

    /** Routes the factory test sound: 0 speaker, 1 receiver, 4 off, 6 to 14 one speaker or amp. */
    public void setAudioPath(int path) {
        FtUtil.log_d(CLASS_NAME, "setAudioPath", "path: " + path);
        getAudioManager().setParameters("factory_test_path=" + path);
    }

    /** volume in percent of the music stream's maximum; more than 100 gives the maximum. */
    public void setStreamMusicVolume(int volume) {
        int max = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setStreamMusicVolumeIndex(Math.min(max, max * volume / 100));
    }

    public void setStreamMusicVolumeIndex(int index) {
        FtUtil.log_d(CLASS_NAME, "setStreamMusicVolumeIndex", "index: " + index);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    public void setStreamMusicVolumeMax() {
        setStreamMusicVolumeIndex(getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    public void setStreamMusicVolumeZero() {
        setStreamMusicVolumeIndex(0);
    }

    public void setParam(String param) {
        FtUtil.log_d(CLASS_NAME, "setParam", param);
        getAudioManager().setParameters(param);
    }

    /** Plays a raw resource on the music stream, stopping what was playing. */
    public void playMedia(int resId, boolean isLoop) {
        stopMedia();
        mMediaPlayer = MediaPlayer.create(mContext, resId);
        if (mMediaPlayer == null) {
            FtUtil.log_e(CLASS_NAME, "playMedia", "cannot play resource " + resId);
            return;
        }
        mMediaPlayer.setLooping(isLoop);
        mMediaPlayer.start();
    }

    public void playMedia(String path, boolean isLoop) throws IOException {
        stopMedia();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(isLoop);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        mMediaPlayer = player;
    }

    public void stopMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isPlayingSound() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /** Loops the mic that path names back to its output; type picks the codec or packet loop. */
    public void startLoopback(int path, int type, boolean isBtPcm) {
        FtUtil.log_d(CLASS_NAME, "startLoopback", "path: " + path + ", type: " + type + ", bt pcm: " + isBtPcm);
        getAudioManager().setParameters("factory_test_loopback=on;factory_test_path=" + path
                + ";factory_test_type=" + type + ";factory_test_bt_pcm=" + (isBtPcm ? "on" : "off"));
    }

    public void stopLoopback() {
        getAudioManager().setParameters("factory_test_loopback=off");
    }

    /** Tells the audio service that the factory test app takes the audio over, or gives it back. */
    public void sendToAudioManagerFTAOnOff(boolean isOn) {
        getAudioManager().setParameters("factory_test_mode=" + (isOn ? "on" : "off"));
    }
}
