package com.ez.eclient.logging.preferences;

/**
 * Logging preferences shared by the logging utilities.
 */
public class PreferenceConstants {

	/** The folder the log was last moved to; empty until a move. */
	public static String OLD_LOGGING_PATH = "";
}
