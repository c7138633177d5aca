package com.Norlarel.Util;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * This class contains utility functions used throughout help
 * implementation.
 * These methods provide a single accessor point for the
 * generic existence of a help system, which is also the critical
 * means of determining if help is enabled.
 * 
 */
public class HelpUtils {

	/**
	 * This is the single hook to the main helpset, or
	 * null if no main helpset is found.
	 */

	private static HelpSet helpSet = null;

	/**
	 * This is the single hook to the main helpBroker, or
	 * null if no main helpset is found.
	 */
	private static HelpBroker helpBroker = null;

	private static boolean initialized = false;


	/**
	 * This method is called to initialize the helpset used
	 * throughout the application, and create the helpbroker.
	 *
	 * @param helpsetPath	The path.  Really a URL.
	 */
	public static void initialize(String helpsetPath) {
		try {
			if (helpsetPath == null || helpsetPath.length() == 0)
				throw new IllegalArgumentException(
					"helpsetPath must be a non-null, " +
					"non zero length path.");

			URL url = new URL(helpsetPath);
			if (url == null) {
				zsLogger.write("The help system could not be found in path " + helpsetPath);
				return;
			}

			helpSet = new HelpSet(null, url);
			helpBroker = helpSet.createHelpBroker("main window");

		} catch (Throwable e) {
			zsLogger.write(
					"Error initializing help system. "+
					StringUtils.lineSeparator +
					"\tPath:" + helpsetPath +
					StringUtils.lineSeparator +
					'\t' + e.toString());
		} finally {
			initialized = true;
		}
	}


	/**
	 * Determines if a helpbroker, which provides
	 * access to the helpset, has been created
	 * and the helpsystem is operational.
	 */
	public static boolean isHelpEnabled() {
		if (!initialized)
			zsLogger.write("Help has not been initialized yet in isHelpEnabled");
		return helpBroker != null;
	}

	/**
	 * The method returns an instance of the helpbroker
	 * that was created during the initialize call.
	 */
	public static HelpBroker getHelpBroker() {
		if (!initialized)
			zsLogger.write("Help has not been initialized yet in getHelpBroker");
		return helpBroker;
	}



	/**
	 * The method returns an instance of the helpset
	 * that was created during the initialize call.
	 */
	public static HelpSet getHelpSet() {
		if (!initialized)
			zsLogger.write("Help has not been initialized yet in getHelpSet");
		return helpSet;
	}


}
