package com.app.magazines;

import java.util.Locale;

/**
 * Time and progress conversions for the player.
 */
public class Utilities {

	/**
	 * Formats milliseconds as m:ss, or h:mm:ss from one hour on. For example 65000 gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/**
	 * The position as a percent of the total, from 0 to 100; 0 while the total is unknown.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		return totalDuration > 0 ? (int) (currentDuration * 100 / totalDuration) : 0;
	}

	/**
	 * The position in milliseconds for a percent of the total.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
