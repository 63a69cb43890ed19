/*
 * Manages self-test data files for the SELFTEST command: "1,0" broadcasts a self-test start, "2,x"
 * deletes or writes .dlog files, "3,x" reads them, optionally with a checksum, and "4,0" lists the
 * .dlog names in a folder. Every file path is built under the DEVICE_ROOT property plus
 * /sdcard/log and checked with isInLogDir before it is used. createChecksum gives the MD5 hex
 * string used both to verify checksummed writes and to tag checksummed reads.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class AtSelftest extends AtCommandHandler {
	public AtSelftest(Context context){
		super(context);
		CMD_NAME = "SELFTEST";
		CLASS_NAME = "AtSelftest";
		NUM_ARGS = 3;
	}
	//////////////////////////////////////////////////////////////////////////////
	//
	//  AT Command Hander ( kernel method )
	//    1. Command Name = CMD_NAME
	//    2. return       : type of String
	//    3. parameter
	//      String arg[] = make a list of arguments
	//    4. Call flow
	//      (1) before use
	//        All arguments are checked with [ NUM_ARGS ]
	//      (2) Actual flow
	//        SET  : Do Command
	//        READ : Find and Return State
	//
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public synchronized String handleCommand(String[] arg){
		String  ret                = null;

		Intent intent = null;

		int scaledNumArgs = STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS;

		if (arg.length != scaledNumArgs)
			return responseNA();

		// Passes arg[2] as testtype and replies OK once the broadcast is sent, without waiting for
		// the test.
		if (checkArgu(arg, new String[] { "1", "0" })) {
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Send Intent with argument " + arg[1]);
			intent = new Intent("com.samsung.android.daseulselftest.START_SELF_TEST");

			intent.putExtra("testtype", arg[2]);
			// Deliver to background manifest receivers too
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(intent);
			ret = responseOK(arg[0]);

		} else if (checkArgu(arg, new String[] { "2", "0" })) {

			if (arg[2] != null) {
				// DEVICE_ROOT is read as a JVM system property and is empty when unset. Deletion
				// replies OK whether or not the file existed; only a path outside the log
				// directory gets NG.
				File dataFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + arg[2] + ".dlog");
				if (!isInLogDir(dataFile)) {
					ret = responseNG(arg[0]);
				} else if (dataFile.exists()) {
					dataFile.delete();
					ret =  responseOK(arg[0]);
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "Delete dlog file : /sdcard/log/" + arg[2] + ".dlog");
				} else {
					ret = responseOK(arg[0]);
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "Already not exist : /sdcard/log/" + arg[2] + ".dlog");
				}
			} else {
				ret = responseNG(arg[0]);
			}

		} else if (checkArgu(arg, new String[] { "2", "1" })) {

			// Format "name:data" split at the first colon, so data may contain colons: "run1:a:b"
			// writes "a:b" to run1.dlog. No colon means NG.
			if (arg[2] != null && arg[2].contains(":")) {
				String filename = arg[2].substring(0, arg[2].indexOf(":"));
				File dataFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + filename + ".dlog");
				FtUtil.log_i(CLASS_NAME, CMD_NAME, "File name : /sdcard/log/" + filename + ".dlog");

				if (isInLogDir(dataFile) && Support.Kernel.writeToPathNsync(dataFile.getPath(),
						arg[2].substring(arg[2].indexOf(":") + 1), true)) {
					ret = responseOK(arg[0]);
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "Write data : " + Support.Kernel.readFromPath(dataFile.getPath(), true));
				} else {
					ret = responseNG(arg[0]);
				}
			} else {
				ret = responseNG(arg[0]);
			}

		} else if (checkArgu(arg, new String[] { "2", "2" })) {

			if (arg[2] != null) {
				// Format "name:checksum:data". The parts after the checksum are joined without
				// their colons, so "t/r1:abc:x:y" checks and writes "xy"; fewer than two fields is
				// NG.
				String[] parse = arg[2].split(":");
				if (parse.length < 2)
					return responseNG(arg[0]);

				String filename = parse[0];
				// create folder
				if (filename.contains("/")) {
					// Only the first path segment is created, one level deep, so "t/r1" works
					// while a deeper name needs its inner folders to exist already.
					String folder = filename.split("/")[0];
					File folderFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + folder);
					if (isInLogDir(folderFile) && !folderFile.exists())
						folderFile.mkdir();
				}

				String oldCheckSum = parse[1];
				StringBuilder ori = new StringBuilder();
				for (int i = 2; i < parse.length; i++)
					ori.append(parse[i]);

				String oriString = ori.toString();
				FtUtil.log_i(CLASS_NAME, CMD_NAME, "Filename : /sdcard/log/" + filename + ".dlog");

				String newCheckSum = createChecksum(oriString);
				// Case is ignored because createChecksum emits lower-case hex; a mismatch replies
				// NG_CHECKSUM and writes nothing.
				if (newCheckSum.equalsIgnoreCase(oldCheckSum)) {
					File dataFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + filename + ".dlog");

					if (isInLogDir(dataFile) && Support.Kernel.writeToPathNsync(dataFile.getPath(), oriString, true)) {
						ret = responseOK(arg[0]);
						FtUtil.log_i(CLASS_NAME, CMD_NAME, "Write data : " + Support.Kernel.readFromPath(dataFile.getPath(), true));
					} else {
						ret = responseNG(arg[0]);
					}
				} else {
					ret = responseString(arg[0], "NG_CHECKSUM");
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "Checksum Fail - Origin : " + oldCheckSum + " / Received : " + newCheckSum);
				}
			} else {
				ret = responseNG(arg[0]);
			}

		} else if (checkArgu(arg, new String[] { "3", "0" })) {

			if (arg[2] != null) {
				File dataFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + arg[2] + ".dlog");
				if (isInLogDir(dataFile) && dataFile.exists()) {
					String dataString = Support.Kernel.readFromPath(dataFile.getPath(), true);
					ret = responseString(arg[0], dataString);
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "readDataFile : " + dataString);
				} else
					ret = responseString(arg[0], "NONE");
			} else
				ret = responseString(arg[0], "NONE");

		} else if (checkArgu(arg, new String[] { "3", "1" })) {
			
			if (arg[2] != null) {
				File dataFile = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + arg[2] + ".dlog");
				if (isInLogDir(dataFile) && dataFile.exists()) {
					String dataString = Support.Kernel.readFromPath(dataFile.getPath(), true);
					// Reply is "checksum:data", the same order a checksummed write expects after
					// the file name.
					String checkSum = createChecksum(dataString);
				
					ret = responseString(arg[0], checkSum + ":" + dataString);
					FtUtil.log_i(CLASS_NAME, CMD_NAME, "readDataFile : " + dataString);
				} else
					ret = responseString(arg[0], "NONE");
			} else
				ret = responseString(arg[0], "NONE");
		} else if (checkArgu(arg, new String[] { "4", "0" })) {
			boolean flag = false;
			String result = "";
			// Only direct entries ending in .dlog are listed, joined with colons and with the
			// extension removed: a.dlog and b.dlog give "a:b". A folder with entries but no .dlog
			// files replies with an empty payload; a missing or empty folder gives NONE.
			File folder = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log/" + arg[2] + "/");
			File[] listOfFiles;

			if (isInLogDir(folder) && folder.exists()) {
				listOfFiles = folder.listFiles();

				if (listOfFiles != null && listOfFiles.length != 0) {
					for (File listOfFile: listOfFiles) {
						String filename = listOfFile.getName();
						if (filename.endsWith(".dlog")) {
							if (!"".equals(result)) {
								result += ":";
							}
							result += filename.replace(".dlog", "");
						}
					}
					flag = true;
				}
			}

			if (flag) {
				ret = responseString(arg[0], result);
			} else
				ret = responseString(arg[0], "NONE");

		} else
			ret = responseNA();

		return ret;
	}

	/**
	 * Canonical paths resolve ".." and links, so a name like "../x" ends up outside the base and
	 * fails; adding the separator stops a sibling such as /sdcard/logs from passing the prefix
	 * test.
	 */
	private boolean isInLogDir(File file) {
		try {
			String base = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sdcard/log").getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * MD5 over the string's default-charset bytes, two lower-case hex digits per byte: (b & 0xff)
	 * + 0x100 always has three hex digits and dropping the first keeps a leading zero, so 0x0a
	 * gives "10a" then "0a". On an exception the trace is printed and the result stays empty.
	 */
	public String createChecksum(String data) {
		String checkSum = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data.getBytes());
			byte[] m_digest = md5.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < m_digest.length; i++) {
				hexString.append(Integer.toString((m_digest[i] & 0xff) + 0x100, 16).substring(1));
			}
			checkSum = hexString.toString();
			FtUtil.log_d(CLASS_NAME, "createChecksum", checkSum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return checkSum;
	}
}
