/*
 * Runs one category of parallel commands on its own thread. It first joins earlier sibling threads
 * whose category names appear in its dependency list, then polls commands from the category and
 * hands each one to the CommandListener. When the listener rejects a command on a thread with ID
 * above 0, the thread reports it through onWaitingResponse and waits until active is set back to
 * true elsewhere or the thread is interrupted. Siblings share one ProcessThread array and read
 * each other's mIsKilled flags and category names. kill() makes the loop stop at its next check,
 * and onFinishAllCommand is reported once the loop ends.
 */
package com.sec.factory.aporiented;

import com.sec.factory.support.FtUtil;

public class ProcessThread extends Thread {
	private static final String CLASS_NAME = "ProcessThread";
	private static final int POLLING_TIME = 50; // 50 msec

	private CommandListener mCommandListener;
	/**
	 * Written from other threads to release a waiting command; volatile so the polling loop sees
	 * the change.
	 */
	public volatile boolean active;
	public volatile boolean mIsKilled = false;
	private ParallelCommandsParser.Category mCategory;
	private ProcessThread[] mProcessThread;
	private int ID = -1;

	private String pastCMD = null;

	public ProcessThread(CommandListener commandListener, ParallelCommandsParser.Category categories, ProcessThread[] processTh, int id) {
		mCommandListener = commandListener;
		active = false;
		mCategory = categories;
		mProcessThread = processTh;
		ID = id;
		if (categories != null) {
			FtUtil.log_d(CLASS_NAME, "ProcessThread",
					"category [" + mCategory.getName() + "], priority [" + mCategory.getPriority() + "]");
		} else {
			FtUtil.log_w(CLASS_NAME, "ProcessThread", "category [" + mCategory + "]");
		}
	}

	public String getCategoryName() {
		if (mCategory != null) {
			return mCategory.getName();
		}

		return null;
	}

	public int getCategoryPriority() {
		if (mCategory != null) {
			return mCategory.getPriority();
		}

		return -1;
	}

	@Override
	public void run() {
		boolean isRunnable = false;
		String cmd = null;

		FtUtil.log_d(CLASS_NAME, "run", "ProcessThread [" + getCategoryName() + "] start");

		// check dependency
		String mDependencies = mCategory.getDependencyList();
		FtUtil.log_d(CLASS_NAME, "run", "ProcessThread [" + getCategoryName() + "] dependencies = " + mDependencies);

		while (isRunnable == false) {
			if (mProcessThread == null) {
				FtUtil.log_w(CLASS_NAME, "run", getCategoryName() + ", mProcessThread = " + null);
				break;
			}
			if (mDependencies == null) {
				FtUtil.log_w(CLASS_NAME, "run", getCategoryName() + ", dependencies = " + mDependencies);
				mDependencies = "";
			}
			isRunnable = true;
			// wait for every earlier, still running thread this category depends on
			for (int i = 0; i < ID; ++i) {
				// Only siblings at indices below ID are considered, and finished, killed or
				// interrupted ones are skipped, so join never waits on a thread that has already
				// ended.
				if (mProcessThread == null || mProcessThread[i] == null || mProcessThread[i].mIsKilled || !mProcessThread[i].isAlive() || mProcessThread[i].isInterrupted()) {
					continue;
				}
				// A plain substring test on the dependency text: for example, dependencies
				// "WIFI,BT" cause a join on an earlier thread whose category is "BT".
				if (mDependencies.contains(mProcessThread[i].getCategoryName())) {
					try {
						String join  = mProcessThread[i].getCategoryName();
						FtUtil.log_d(CLASS_NAME, "run", getCategoryName() + ", Start Join[ " + join + " ]");
						mProcessThread[i].join();
						FtUtil.log_d(CLASS_NAME, "run", getCategoryName() + ", End Join[ " + join + " ]");
					} catch (InterruptedException e) {
						FtUtil.log_e(e);
					}
				}
			}
		}

		active = true;
		FtUtil.log_d(CLASS_NAME, "run", "ProcessThread [" + getCategoryName() + "] activate");

		while (mCategory.isEnabled() && active && !mIsKilled) {
			cmd = mCategory.pollCommand();

			FtUtil.log_d(CLASS_NAME, "run[" + toString() + "]", "ProcessThread cmd = " + cmd + ", ID=" + ID);

			if (cmd != null && mCategory.getCommandGap() > 0) {
				try {
					// For "AT+X=1,0,3" the key is "AT+X=1,0". If the next command has the same
					// key, the thread sleeps for the gap first. A command with no comma throws
					// here and is only logged.
					String curCMD = cmd.substring(0,cmd.lastIndexOf(","));
					if (curCMD != null && curCMD.equalsIgnoreCase(pastCMD)) {
						FtUtil.log_d(CLASS_NAME, "run", "cmd = " + cmd + ", Sleep : " + mCategory.getCommandGap() + "ms");
						FtUtil.Sleep.sleep(mCategory.getCommandGap());
					}
					pastCMD = curCMD;
				} catch (IndexOutOfBoundsException e) {
					FtUtil.log_e(e);
				}
			}

			if (!mCommandListener.onRunCommand(cmd)) {
				if (ID > 0) {
					FtUtil.log_d(CLASS_NAME, cmd + ", Waiting response...");
					active = false;
					mCommandListener.onWaitingResponse(cmd, ID);
					// Only another thread setting active, or an interrupt such as the one from
					// kill(), ends this wait.
					while (active != true) {
						try {
							Thread.sleep(POLLING_TIME);
						} catch (InterruptedException e) {
							FtUtil.log_d(CLASS_NAME, "run", "The thread interrupted");
							active = true;
						}
					}
					FtUtil.log_d(CLASS_NAME, cmd + ", Catch response...");
				}
			}
		}
		FtUtil.log_d(CLASS_NAME, "run", "ProcessThread [" + getCategoryName() + "] done");
		mCommandListener.onFinishAllCommand(mCategory.getName(), ID);
		active = false;
	}

	public void kill() {
		mIsKilled = true;
		active = false;
		this.interrupt();
		FtUtil.log_d(CLASS_NAME, "run", "Kill ProcessThread ID = " + ID); 
	}
}
