/*
 * Logs text to one file shared by the whole program: initLog opens an appending FileWriter in a
 * static field, the write methods add to it and flush at once, and closeLog closes it and clears
 * the field. Until initLog succeeds, and after closeLog, every write method returns without
 * output; any failure is printed to standard output rather than thrown.
 */
package com.Norlarel.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class zsLogger  {
	
	private static FileWriter logWriter = null;
	
	public static void initLog(String fileName) {
	
		try {
			File testFile = new File(fileName);
			
			// Appends, as the program's console stream writing to the same file does. If opening
			// fails, the previous writer is left in place.
			logWriter = new FileWriter(testFile, true); 
			}
		catch (Throwable ex) {
			System.out.print("Error in zsLogger:initLog " + ex.toString());
			}
		}
	
	public synchronized static void writeBlank() {
	
		if (logWriter == null)
			return;
		try {
			logWriter.write(StringUtils.lineSeparator);
			logWriter.flush();
			}
		catch (Throwable ex) {
			System.out.print("Error in zsLogger:writeBlank " + ex.toString());
			}

		}
	
	public synchronized static void write(String logMsg) {
	
	 	if (logWriter == null)
	 		return;
	
		try {
			// Each entry is the message, a tab, then the current time in milliseconds since the
			// epoch.
			logWriter.write(logMsg + '\t' + new Date().getTime() + StringUtils.lineSeparator);
			logWriter.flush();
			}
		catch (Throwable ex) {
			System.out.print("Error in zsLogger:write " + ex.toString());
			}
		}
	
	public synchronized static void writeError(String logMsg, Throwable ex)
	{
	 	if (logWriter == null)
	 		return;
	
		try
		{
			// Unlike write, no line separator is added here.
			logWriter.write(ErrorUtils.getFormattedErrorMessage(logMsg + '\t' +
			                                                    new Date().getTime(),
			                                                    ex, -1));
			logWriter.flush();
		}
		catch (Throwable ex2)
		{
			System.out.print("Error in zsLogger:write " + ex2.toString());
		}
	}



	/**
	 * An instance finalizer closes the shared static writer, so when any zsLogger object is
	 * collected, logging stops for all callers.
	 */
	public void finalize() {
		closeLog();}

	public synchronized static void closeLog() {

		if (logWriter == null)
			return;

		try {
			logWriter.close();

			// Cleared only after a successful close; if close throws, the field keeps the old
			// writer.
			logWriter = null;
		}
		catch (Throwable ex) {
			System.out.print("Error Closing log " + ex.toString());}


	}
}
