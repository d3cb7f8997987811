/*
 * Writes diagnostics to standard output. reportFailure always prints a framed notice and the stack
 * trace, while the other methods print only after setLoggingEnabled(true).
 */
package com.quaberex.vp4j;

class Log implements DbConfig {
	private static boolean loggingEnabled = false;

	public static void reportFailure(Exception e) {
		System.out.println("");
		System.out.println("");
		System.out.println("*******************************************************************");
		System.out.println("");
		System.out.println("Please report this failure to the development team: dev-team@vendor.example");
		System.out.println("");
		System.out.println("*******************************************************************");
		System.out.println("");
		e.printStackTrace();
	}

	public static void logMessage(String message) {
		if (loggingEnabled) {
			System.out.println("LOG: " + message);
		}
	}

	public static void logKeyValue(String key, String value) {
		if (loggingEnabled) {
			System.out.println("LOG: " + key + ": " + value);
		}
	}

	/**
	 * Goes through logKeyValue, so the same switch gates it.
	 */
	public static void logBoolean(String key, boolean value) {
		String boolString = value ? "true" : "false";
		Log.logKeyValue(key, boolString);
	}

	public static void setLoggingEnabled(boolean loggingEnabled) {
		Log.loggingEnabled = loggingEnabled;
	}
}
