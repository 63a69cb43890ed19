/*
 * Runs the UBCTTEST factory command, which plays a test sound on a chosen output or shows a test
 * image on a chosen display. handleCommand checks the argument count and stops any playing sound
 * when argu[1] is "0". It then matches argu[1] (0 for sound, 1 for display) and argu[2] (output
 * route or display number), and passes argu[3], a file name without extension, on to the matching
 * helper. openFileForAudioTest and openFileForDisplayTest look that name up through getFullName in
 * the same three testmedia folders, in the same order. The audio helper then sets the audio path
 * and plays the file; the display helper starts the UIDisplayBG activity with the found path, and
 * "0,1,0,0" closes that screen through its running instance.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.sec.factory.app.ui.UIDisplayBG;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.IOException;

public class AtUbcttest extends AtCommandHandler {
	/**
	 * Passed to UIDisplayBG as the TEST_TYPE extra to pick the first display; DISPLAY_LCD_2 (4)
	 * picks the second.
	 */
	private static final int DISPLAY_LCD_1 = 3;
	private static final int DISPLAY_LCD_2 = 4;
	private final int SLEEP_TIME = 1000;
	/**
	 * Kept so openFileForDisplayTest can start UIDisplayBG.
	 */
	private Context mContext;

	/**
	 * Read once from the SPEAKER_COUNT feature when the handler is built; it only matters for the
	 * speaker 1 route when speaker paths are not separate.
	 */
	private final int mSpkCount;

	public AtUbcttest(Context context) {
		super(context);
		mSpkCount = Support.Feature.getInt("SPEAKER_COUNT");

		mContext = context;

		CMD_NAME = "UBCTTEST";
		CLASS_NAME = "AtUbcttest";
		NUM_ARGS = 4;
	}

	@Override
	public synchronized String handleCommand(String[] argu) {

		// With NUM_ARGS = 4, argu must have exactly 4 entries, or 5 in the parallel stage. Any
		// other length gets NA before any audio or display state is touched.
		if (argu.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
			return responseNA();
		}

		// Every command with argu[1] "0" stops current playback first. The 200 ms pause lets the
		// player release before a new file is opened or the path is reset.
		if ("0".equals(argu[1])) {
			if(mModuleAudio.isPlayingSound()){
				mModuleAudio.stopMedia();
				
				mModuleCommon.sleepThread(200);
			}
		}

		String result = null;
		// 1. Sound contents test
		// 1-1. Sound contents stop
		if (checkArgu(argu, new String[] { "0", "0", "0", "0" })) {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Sound contents stop");
			mModuleAudio.setAudioPath(4);
			result = responseOK(argu[0]);
		}

		// 1-2. Receiver sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "1" })) {
			FtUtil.log_d(CLASS_NAME, "handleCommand",
					"Receiver sound contents play");
			if (openFileForAudioTest(1, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-3. Earphone sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "2" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Earphone sound contents play");
			if (openFileForAudioTest(2, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-4. Speaker 1 sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "3" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand", "Speaker 1 sound contents play");
			// Example: without SEPARATE_SPK_PATH, a one-speaker device gets path 0, the same route
			// as Speaker-All, and a device with more speakers gets path 8; with the feature the
			// path is 6.
			int audioPath;
			if (Support.Feature.getBoolean("SEPARATE_SPK_PATH")) {
				audioPath = 6;
			} else {
				audioPath = (mSpkCount == 1) ? 0 : 8;
			}
			if (openFileForAudioTest(audioPath, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-4-1. Speaker 2 sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "4" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand", "Speaker 2 sound contents play");
			// Mirrors the speaker 1 choice: 7 with separate speaker paths, else 9, whatever the
			// speaker count.
			int audioPath = Support.Feature.getBoolean("SEPARATE_SPK_PATH") ? 7 : 9;
			if (openFileForAudioTest(audioPath, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-5. Speaker 3 sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "5" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand", "Speaker 3 sound contents play");
			if (openFileForAudioTest(10, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-6. Speaker 4 sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "6" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Speaker 4 sound contents play");
			if (openFileForAudioTest(11, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-7. Speaker-Left sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "7" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Speaker-Left sound contents play");
			if (openFileForAudioTest(12, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-8. Speaker-Right sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "8" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Speaker-Right sound contents play");
			if (openFileForAudioTest(13, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 1-9. Speaker-All sound contents play
		else if (checkArgu(argu, new String[] { "0", "0", "9" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Speaker-All sound contents play");
			if (openFileForAudioTest(0, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 2. Display test
		// 2-1. Image contents display finish
		else if (checkArgu(argu, new String[] { "0", "1", "0", "0" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Image contents display finish");
			// A null instance means no image screen is open, so there is nothing to finish and the
			// reply is NG.
			if (UIDisplayBG.getInstance() != null) {
				UIDisplayBG.getInstance().finish();
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 2-2. Display 1 image contents display
		else if (checkArgu(argu, new String[] { "0", "1", "1" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Display 1 image contents display");
			// The display number only travels as the TEST_TYPE extra; the file lookup is the same
			// as for sound.
			if (openFileForDisplayTest(DISPLAY_LCD_1, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		// 2-3. Display 2 image contents display
		else if (checkArgu(argu, new String[] { "0", "1", "2" })) {
			FtUtil.log_i(CLASS_NAME, "handleCommand",
					"Display 2 image contents display");
			if (openFileForDisplayTest(DISPLAY_LCD_2, argu[3])) {
				result = responseOK(argu[0]);
			} else {
				result = responseNG(argu[0]);
			}
		}

		else {
			// Any other combination, including an argu[1] other than "0" or "1", is not handled
			// and gets NA.
			result = responseNA();
		}

		return result;
	}

	/**
	 * Returns true only when a file was found and playMedia did not throw; the audio path is
	 * switched in every case, even when no file is found.
	 */
	public boolean openFileForAudioTest(int audioPath, String path) {

		FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "audio path: " + audioPath);
		FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "file path: " + path);

		String testPath = null;
		String taget = null;
		// All three candidate folders end in /testmedia/, so the name from getFullName can be
		// appended directly.
		String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/testmedia/";
		String EXT_SDCARD_PATH = mModuleDevice.getStoragePath(1) + "/testmedia/";
		String DATA_PATH;
		// Above Android 9 the fallback folder is a fixed system path; on 9 and below it is
		// testmedia under the data directory.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			DATA_PATH = "/system/factory/testmedia/";
		} else {
			DATA_PATH = Environment.getDataDirectory().getPath() + "/testmedia/";
		}

		FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "DATA_PATH : " + DATA_PATH);

		taget = getFullName(EXT_SDCARD_PATH, path);

		// 1. Check external SD Card
		FtUtil
				.log_d(CLASS_NAME, "openFileForAudioTest",
						"Check Externel SD Card");
		// The card folder is used only if a card exists, is mounted and holds a match; otherwise
		// primary storage, then the data folder, are tried, and testPath stays null if none
		// matches. Example: "tone" with tone.mp3 on the card gives the card's storage path plus
		// /testmedia/tone.mp3.
		if (mModuleDevice.isExternalMemoryExist()
				&& mModuleDevice.isMountedStorage(1)
				&& taget != null) {
			FtUtil
					.log_d(CLASS_NAME, "openFileForAudioTest",
							"Get file from Externel SD Card");
			testPath = EXT_SDCARD_PATH + taget;
		} else {
			// 1-1. Check SD Card
			taget = getFullName(SDCARD_PATH, path);
			FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "Check SD Card");
			if (taget != null) {
				FtUtil.log_d(CLASS_NAME, "openFileForAudioTest",
						"Get file from SD Card");
				testPath = SDCARD_PATH + taget;
			} else {
				// 1-2. Check data path
				taget = getFullName(DATA_PATH, path);
				FtUtil.log_d(CLASS_NAME, "openFileForAudioTest",
						"Check data path");
				if (taget != null) {
					FtUtil.log_d(CLASS_NAME, "openFileForAudioTest",
							"Get file from data path");
					testPath = DATA_PATH + taget;
				}
			}
		}
		FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "path: " + testPath);

		// This runs before the null check, so a failed lookup still leaves the route changed.
		mModuleAudio.setAudioPath(audioPath);
		if (testPath != null) {
			try {
				FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "playMedia");
				mModuleAudio.playMedia(testPath, true);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			FtUtil.log_d(CLASS_NAME, "openFileForAudioTest", "path is null");
		return false;
	}

	/**
	 * Uses the same lookup as openFileForAudioTest and returns true as soon as the activity start
	 * is requested for a found file; it does not check that the image is shown.
	 */
	public boolean openFileForDisplayTest(int testType, String path) {

		FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "lcd type: " + testType);
		FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "file path: " + path);

		String testPath = null;
		String taget = null;
		String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/testmedia/";
		String EXT_SDCARD_PATH = mModuleDevice.getStoragePath(1) + "/testmedia/";
		String DATA_PATH;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			DATA_PATH = "/system/factory/testmedia/";
		} else {
			DATA_PATH = Environment.getDataDirectory().getPath() + "/testmedia/";
		}

		FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "DATA_PATH : " + DATA_PATH);

		taget = getFullName(EXT_SDCARD_PATH, path);

		// 1. Check external SD Card
		FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Check Externel SD Card");
		if (mModuleDevice.isExternalMemoryExist()
				&& mModuleDevice.isMountedStorage(1)
				&& taget != null) {
			FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Get file from Externel SD Card");
			testPath = EXT_SDCARD_PATH + taget;
		} else {
			// 1-1. Check SD Card
			taget = getFullName(SDCARD_PATH, path);
			FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Check SD Card");
			if (taget != null) {
				FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Get file from SD Card");
				testPath = SDCARD_PATH + taget;
			} else {
				// 1-2. Check data path
				taget = getFullName(DATA_PATH, path);
				FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Check data path");
				if (taget != null) {
					FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "Get file from data path");
					testPath = DATA_PATH + taget;
				}
			}
		}
		FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "path: " + testPath);
		if (testPath != null) {
			// NEW_TASK is needed because mContext need not be an activity; CLEAR_TOP means an
			// already open UIDisplayBG is reused or restarted at the top rather than a second copy
			// being stacked over it.
			Intent intent = new Intent(mContext, UIDisplayBG.class);
			intent.putExtra("TEST_TYPE", testType);
			intent.putExtra("FILE_PATH", testPath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			FtUtil.log_d(CLASS_NAME, "openFileForDisplayTest", "displayFile");
			return true;
		}
		return false;
	}

	/**
	 * Returns the full name of the first regular file in rootPath whose name, minus its last
	 * extension, equals pureName, or null if none matches or the folder can't be listed. listFiles
	 * gives no set order, so with red.png and red.jpg both present either may be picked.
	 */
	public String getFullName(String rootPath, String pureName) {
		File rootFile = new File(rootPath);
		File[] files = rootFile.listFiles();

		// 'files' is null when rootPath is not a readable directory.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String fullName = files[i].getName();
					FtUtil.log_d(CLASS_NAME, "getFullName", fullName);
					// Example: "red.png" gives dot_pos 3 and name "red", and "a.b.png" gives
					// "a.b"; names with no dot (-1) or only a leading dot such as ".red" (0) are
					// skipped.
					int dot_pos = fullName.lastIndexOf(".");

					if (dot_pos > 0) {
						String name = fullName.substring(0, dot_pos);
						if (name.equals(pureName))
							return fullName;
					}
				}
			}
		}
		return null;
	}

}
