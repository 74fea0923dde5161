/*
 * Reports a bucket index and a low/medium/high rating, derived from combined in-app and ad revenue
 * and from time since first play, through game.attribution, on iOS only and only while attribution
 * is active. recordTime stamps the event and start times; updateRating picks one of three windows
 * by elapsed days and reports only on change. Locks, start time and index live on menuView; the
 * last rating lives only here.
 */
package app.game;

public class EngagementTracker {

	/**
	 * Long.MAX_VALUE means no event yet; updateRating returns early until recordTime sets it.
	 */
	private long lastEventTime = Long.MAX_VALUE;
	private GameScreen game;
	/**
	 * Held only in memory, so the first evaluation after construction always counts as a change
	 * and is reported.
	 */
	private String lastRating = null;

	public EngagementTracker(GameScreen g) {
		this.game = g;
	}

	// Maps revenue to a bucket index (at most 63); buckets get wider as revenue grows.
	private int computeIndex(double revenue) {
		// Width is chosen by the slot's lower edge before advancing. Example: revenue 0.12 passes
		// edges 0.05 and 0.10 and stops at 0.15, returning 2; zero or negative revenue returns 0.
		int iteration = 0;
		for (double i = 0; ; ) {
			double slotWidth = 1.0d;
			if (i < 1) {
				slotWidth = 0.05d;
			} else if (i < 2) {
				slotWidth = 0.1d;
			} else if (i < 3) {
				slotWidth = 0.2d;
			} else if (i < 5) {
				slotWidth = 0.25d;
			} else if (i < 10) {
				slotWidth = 1.0d;
			} else if (i < 20) {
				slotWidth = 2.5d;
			} else if (i < 50) {
				slotWidth = 5;
			} else if (i < 100) {
				slotWidth = 10;
			} else {
				slotWidth = 50;
			}
			i += slotWidth;
			if (revenue < i) {
				break;
			}
			iteration++;
			if (iteration == 63) {
				break;
			}
		}
		return iteration;
	}

	private String rateLevel(double revenue, int lockWindow) {
		// Other window numbers yield low. Revenue 12 is high in window 1 but medium in windows 2
		// and 3.
		String rating = "low";
		if (lockWindow == 1) {
			if (revenue < 2d) {
				rating = "low";
			} else if (revenue < 5d) {
				rating = "medium";
			} else {
				rating = "high";
			}

		} else if (lockWindow == 2) {
			if (revenue < 5d) {
				rating = "low";
			} else if (revenue < 15d) {
				rating = "medium";
			} else {
				rating = "high";
			}

		} else if (lockWindow == 3) {
			if (revenue < 10d) {
				rating = "low";
			} else if (revenue < 30d) {
				rating = "medium";
			} else {
				rating = "high";
			}
		}
		return rating;
	}

	public void updateRating() {
		boolean shouldSaveState = game.isIos();
		if (shouldSaveState == false) {
			return;
		}
		boolean hasBeenAtLeastPushConsentOffered = game.attribution.isActive();
		if (!hasBeenAtLeastPushConsentOffered) {
			return;
		}
		if (lastEventTime == Long.MAX_VALUE) {
			return;
		}
		if (game.stageController.menuView.getStartedPlayingSt() == Long.MAX_VALUE) {
			return;
		}
		long sinceStart = lastEventTime - game.stageController.menuView.getStartedPlayingSt();
		boolean invalidRunner2 = game.stageController.menuView.getUploadRunner2() > 0;
		// A positive upload counter or a start time after the latest event sends index 0 as low
		// once and locks all windows, so later calls stop here without reporting.
		if (invalidRunner2 || sinceStart < 0) {
			boolean alreadyLockedAll = game.stageController.menuView.isIosCvLockedInWindow1() == true && game.stageController.menuView.isIosCvLockedInWindow2() == true && game.stageController.menuView.isIosCvLockedInWindow3() == true;
			if (!alreadyLockedAll) {
				game.attribution.updateConversionValue(0, "low", true);
				game.stageController.menuView.setIosCv(0);
				game.stageController.menuView.setIosCvLockedInWindow1(true);
				game.stageController.menuView.setIosCvLockedInWindow2(true);
				game.stageController.menuView.setIosCvLockedInWindow3(true);
			}
			return;
		}
		long minute = 1000l * 60l;
		long hour = minute * 60l;
		long day = hour * 24l;
		int lockWindow;
		// Bounds are strict: exactly 2 days is still window 1; past 35 days nothing is sent.
		if (sinceStart > day * 35) {
			return;
		} else if (sinceStart > day * 7l) {
			lockWindow = 3;
		} else if (sinceStart > day * 2l) {
			lockWindow = 2;
		} else {
			lockWindow = 1;
		}
		double revenue = game.stageController.menuView.getIaprev() + game.stageController.menuView.getAdrev();
		int index = 0;
		boolean changed = false;
		String rating;
		boolean lock = false;
		if (lockWindow == 1 && !game.stageController.menuView.isIosCvLockedInWindow1()) {
			index = computeIndex(revenue);
			rating = rateLevel(revenue, lockWindow);
			if (game.stageController.menuView.getIosCv() != index) {
				game.stageController.menuView.setIosCv(index);
				changed = true;
				if (index == 63) {
					game.stageController.menuView.setIosCvLockedInWindow1(true);
					lock = true;
				}
			}
			if (lastRating == null || !lastRating.equals(rating)) {
				changed = true;
			}
			lastRating = rating;

		} else if (lockWindow == 2 && !game.stageController.menuView.isIosCvLockedInWindow2()) {
			// Windows 2 and 3 keep the index left by window 1 or the zero reset; a high rating is
			// sent once, then locks the window.
			rating = rateLevel(revenue, lockWindow);
			if (lastRating == null || !lastRating.equals(rating)) {
				changed = true;
				lastRating = rating;
				if (rating.equals("high")) {
					game.stageController.menuView.setIosCvLockedInWindow2(true);
					lock = true;
				}
			}
		} else if (lockWindow == 3 && !game.stageController.menuView.isIosCvLockedInWindow3()) {
			rating = rateLevel(revenue, lockWindow);
			if (lastRating == null || !lastRating.equals(rating)) {
				changed = true;
				lastRating = rating;
				if (rating.equals("high")) {
					game.stageController.menuView.setIosCvLockedInWindow3(true);
					lock = true;
				}
			}
		}

		if (changed) {
			game.attribution.updateConversionValue(game.stageController.menuView.getIosCv(), lastRating, lock);
		}
	}

	/**
	 * Only the first call per instance triggers updateRating; later calls only move lastEventTime
	 * until updateRating runs again.
	 */
	public void recordTime(long time) {
		boolean shouldSaveState = game.isIos();
		if (shouldSaveState == false) {
			return;
		}
		boolean hasBeenAtLeastPushConsentOffered = game.attribution.isActive();
		if (!hasBeenAtLeastPushConsentOffered) {
			return;
		}
		boolean isFirstUpdate = false;
		if (lastEventTime == Long.MAX_VALUE) {
			isFirstUpdate = true;
		}
		lastEventTime = time;
		if (game.stageController.menuView.getStartedPlayingSt() == Long.MAX_VALUE) {
			game.stageController.menuView.setStartedPlayingSt(time);
		}
		if (isFirstUpdate) {
			updateRating();
		}

	}
}
