/*
 * Text and number formatting helpers for display, diffing and searching, all exposed as static
 * methods. The date formatter and time-zone ID are shared static state: loadPreferences and
 * savePreferences move them to and from a per-user preferences node, and setDefaultTimeZone also
 * changes the JVM-wide default zone. Line and word comparison gives one of three match constants.
 * The HTML and XML escaping methods and the find/replace methods all build on replaceAll, which
 * works from the ranges found by findAll and findNext. Splitting into lines and words goes through
 * breakBySeparator with one of the separator arrays.
 */
package com.Norlarel.Util;

import com.Norlarel.CommonDialogs.ApplicationFrame;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.TimeZone;
import java.util.prefs.Preferences;

public class StringUtils {
	
	/**
	 * Shared by the formatDate overloads that take no pattern; its pattern and zone change only
	 * through setDateFormat and setDefaultTimeZone.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	/**
	 * Kept equal to the current pattern length plus 3; setDateFormat recomputes it whenever the
	 * pattern changes.
	 */
	private static int dateFormatLength = dateFormatter.toPattern().length() + 3;
	
	/**
	 * Result codes from getPerfectMatchType and getMatchTypeForChar; the last one means the values
	 * are equal only once case or surrounding whitespace is ignored.
	 */
	public static final int NO_MATCH = 0;
	public static final int PERFECT_MATCH = 1;
	public static final int PERFECT_MATCH_UNIMPORTANT_CHANGE = 2;

	public final static String lineSeparator = System.getProperty("line.separator");
	public final static String fileSeparator = System.getProperty("file.separator");
	
	private static DecimalFormat intFormatter = new DecimalFormat("0");
	private static DecimalFormat threeDigitFormatter = new DecimalFormat("000");
	private static DecimalFormat decimalFormatter = new DecimalFormat("0.0");
	private static DecimalFormat decimalFormatter2Decimal = new DecimalFormat("0.00");
	/**
	 * Holds the zone ID exactly as last passed to setDefaultTimeZone, and is what savePreferences
	 * writes back.
	 */
	private static String defaultTimeZone = TimeZone.getDefault().getID();
	

	/**
	 * Both settings go through their setters, so the date-format length, the formatter's zone and
	 * the JVM default zone all change together; a missing key falls back to the value already in
	 * use.
	 */
	public static void loadPreferences() {
		Preferences prefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/displayOptions");
		setDateFormat(prefs.get("dateFormat", dateFormatter.toPattern()));
		setDefaultTimeZone(prefs.get("defaultTimeZone", defaultTimeZone));
	}
	
	
	public static void savePreferences() {
		Preferences prefs = Preferences.userRoot().node(ApplicationFrame.getApplicationInstance().getUniversalPreferencesString() + "/displayOptions");
		prefs.put("dateFormat", dateFormatter.toPattern());
		prefs.put("defaultTimeZone", defaultTimeZone);
	}
	
	
	/**
	 * TimeZone.getTimeZone gives GMT for an ID it does not know, while the field keeps the string
	 * as given. The JVM default is changed as well, so formatters created later, such as the one
	 * in formatDate(Date, String), use the same zone.
	 */
	public static void setDefaultTimeZone(String timeZone) {
		defaultTimeZone = timeZone;
		TimeZone activeTimeZone = TimeZone.getTimeZone(defaultTimeZone);
		TimeZone.setDefault(activeTimeZone);
		dateFormatter.setTimeZone(activeTimeZone);
	}
	
	
	public static String getDefaultTimeZone() {
		return defaultTimeZone;
	}
	
	
	public static void setDateFormat(String format) {
		dateFormatLength = format.length() + 3;
		dateFormatter.applyPattern(format);
	}
	
	
	public static String getDateFormat() {
		return dateFormatter.toPattern();
	}
	
	
	public static int getDateFormatLength() {
		return dateFormatLength;
	}
	
	
	public static String formatDate(Date date) {
		return dateFormatter.format(date);
	}
	
	
	/**
	 * A new formatter is made for each call, so the shared pattern is left alone; it takes the JVM
	 * default zone, which setDefaultTimeZone keeps in step with the shared formatter.
	 */
	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat localFormatter = new SimpleDateFormat();
		localFormatter.applyPattern(pattern);
		return localFormatter.format(date);
	}
	
	
	public static String formatDate(long date) {
		return dateFormatter.format(new Date(date));
	}
	
	
	/**
	 * Converts with float division, so 1500 ms becomes 1.5 seconds before the unit is chosen.
	 */
	public static String formatMillis(long millis) {
		return formatSeconds((float)(millis / 1000.0F));
	}
	
	
	/**
	 * Picks the largest unit the value reaches: 5400 gives "1.5 hours.", 90 gives "1.5 minutes.",
	 * 0.05 gives "50 milliseconds.". A value of exactly 0.1, zero or any negative value falls to
	 * the milliseconds branch.
	 */
	public static String formatSeconds(float seconds) {
		if (seconds >= 3600) {
			return decimalFormatter.format(seconds / 3600.0F) + " hours.";
		} else if (seconds >= 60) {
			return decimalFormatter.format(seconds / 60.0F) + " minutes.";
		} else if (seconds > 0.1f) {
			return decimalFormatter.format(seconds) + " seconds.";
		} else {
			return intFormatter.format(seconds * 1000.0f) + " milliseconds.";
		}
	}
	
	
	/**
	 * Thresholds are binary multiples (2^30, 2^20, 2^10): 1536 gives "1.5 KB", 1023 gives "1023
	 * bytes". Only the GB branch shows two decimals.
	 */
	public static String formatBytes(long bytes) {
		if (bytes >= 1073741824) {
			return decimalFormatter2Decimal.format(bytes / 1073741824.0f) + " GB";
		} else if (bytes >= 1048576) {
			return decimalFormatter.format(bytes / 1048576.0f) + " MB";
		} else if (bytes >= 1024) {
			return decimalFormatter.format(bytes / 1024.0f) + " KB";
		} else {
			return intFormatter.format(bytes) + " bytes";
		}
	}
    

	/**
	 * Default set for isSeparator, and so for getWords and isRangeEntireWord; it holds whitespace
	 * as well as common punctuation.
	 */
	public final static char[] WORD_SEPARATORS = {' ','\t','\n','\r','\f','.',',',':',';','-',
											'(',')','[',']','{','}','<','>','/','|','\\','\'','\"',
											'!','?','+','_','=', '$',};
	/**
	 * getWordsAndSeparators checks characters against this set before the caller's word
	 * separators, so a character in both counts as whitespace.
	 */
	public final static char[] WHITESPACE_SEPARATORS = {' ','\t','\n','\r',};
	public final static char[] LINE_SEPARATORS = {'\n','\r'};
	
	
	/**
	 * Removes tabs only; leading spaces stop the loop and are kept.
	 */
	public static String trimLeadingTabs(String stringToTrim) {
		while (stringToTrim.length() > 0 && stringToTrim.charAt(0) == '\t') {
			stringToTrim = stringToTrim.substring(1);
		}
		
		return stringToTrim;
	} 
	
	
	public static boolean isSeparator(char ch) {
		return isSeparator(ch, WORD_SEPARATORS);
	}
	
	
	/**
	 * Linear scan of the array, so an empty array makes every character a non-separator.
	 */
	public static boolean isSeparator(char ch, char[] separators) {
		int separatorsLength = separators.length;
		for (int k=0; k<separatorsLength; k++) { 
			if (ch == separators[k]) {
				return true;
			}
		}
		
		return false;
	} 
	
	
	public static boolean isLineSeparator(char ch) {
		if (ch == '\r' || ch == '\n') {
			return true;
		}
		
		return false;
	} 

	
	/**
	 * Character.isDigit also accepts non-ASCII Unicode digits.
	 */
	public static boolean hasDigits(String word) {
		int wordLength = word.length();
		for (int k=0; k<wordLength; k++) { 
			char ch = word.charAt(k);
			if (Character.isDigit(ch)) {
				return true;
			}
		}
		
		return false;
	} 
	
	
	/**
	 * Precondition: source must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
	 */
	public static String titleCase(String source) {
		return Character.toUpperCase(source.charAt(0)) + source.substring(1);
	}
	
	
	/**
	 * The range is a whole word when each end is either the text boundary or next to a
	 * WORD_SEPARATORS character. In "foo bar", [4,7) is true (space before, text end after); in
	 * "foobar", [3,6) is false because 'o' comes before it.
	 */
	public static boolean isRangeEntireWord(int xStart, int xFinish, String searchData) {
		boolean atStart = xStart <= 0;
		boolean atEnd   = xFinish >= searchData.length();
		
		boolean previousCharSeparator = false;
		if (!atStart) {
			previousCharSeparator = isSeparator(searchData.charAt(xStart-1));
		}
		
		boolean nextCharSeparator = false;
		if (!atEnd) {
			nextCharSeparator = isSeparator(searchData.charAt(xFinish));
		}
		
		return (atStart || previousCharSeparator) && (atEnd || nextCharSeparator);
	}
	
	
	/**
	 * A zero or negative count gives an empty string.
	 */
	public static String repeatString(String stringToRepeat, int times) {
		StringBuffer concatString = new StringBuffer();
		
		for (int i=0; i<times; i++) {
			concatString.append(stringToRepeat);
		}
		
		return concatString.toString();
	}
	
	
	/**
	 * Whitespace markers go in first; they contain no characters that the HTML step rewrites, so
	 * they pass through it unchanged.
	 */
	public static String replaceNonVisibleWhitespaceAndHTMLcharacters(String stringToFix) {
		String tempString = replaceNonVisibleWhitespaceCharacters(stringToFix);
		tempString = replaceHTMLcharacters(tempString);
		return tempString;
	}
	

	/**
	 * Null gives null and an empty string is returned as is; a tab becomes "{tab}", LF "{lf}" and
	 * CR "{cr}", and every other character is copied.
	 */
	public static String replaceNonVisibleWhitespaceCharacters(String stringToFix) {
		if (stringToFix==null) {
			return null;
		}
		int stringLength = stringToFix.length();
		if (stringLength == 0) {
			return stringToFix;
		}
		char[] stringChars = stringToFix.toCharArray();
		StringBuffer newString = new StringBuffer(stringLength);
		for (int i = 0; i < stringLength; i++) {
			if (stringChars[i] == '\t') {
				newString.append("{tab}");
			} else if (stringChars[i] == '\n') {
				newString.append("{lf}");
			} else if (stringChars[i] == '\r') {
				newString.append("{cr}");
			} else {
				newString.append(stringChars[i]);
			}
		}
		return newString.toString();
	}


	/**
	 * Returns a string of bytes as a hexadecimal string
	 */
	public static String toBinaryString(String stringToFix) {
		// Bytes come from the platform default charset; null or empty gives "" rather than the
		// null that byteArrayToHex would give.
		if (stringToFix == null || stringToFix.length() == 0) {
			return "";
		}
		
		return byteArrayToHex(stringToFix.getBytes(), true);
	}
	
	
	/**
	 * Tab (9), LF (10) and CR (13) are not flagged; other control codes below 32, 127 and the
	 * listed ranges above it, and every code of 256 or more, are.
	 */
	public static boolean isNonVisibleCharacter(char character) {
		if (character < 9 || character == 11 || character == 12 || (character >= 14 && character <= 31) || (character >= 127 && character <= 129) || (character >= 141 && character <= 144) || (character >= 157 && character <= 158) || character >= 256)
				return true;
		
		return false;
	}
	
	
	/**
	 * Line-break tags become line separators before the reluctant "<.*?>" removes every remaining
	 * tag. Entities are decoded last, so a decoded "<" is not taken as the start of a tag.
	 */
	public static String stripHTMLcharacters(String stringToFix) {
		String correctedString = stringToFix.replaceAll("<br\\s*/?>", lineSeparator);
		correctedString = correctedString.replaceAll("<p>", lineSeparator);
		correctedString = correctedString.replaceAll("<.*?>", "");
		correctedString = replaceAll(correctedString, "&lt;", "<", false, false);
		correctedString = replaceAll(correctedString, "&gt;", ">", false, false);
		correctedString = replaceAll(correctedString, "&#032;", " ", false, false);
		correctedString = replaceAll(correctedString, "&nbsp;", " ", false, false);
		correctedString = replaceAll(correctedString, "&quot;", "\"", false, false);
		return correctedString;
	}
	

	/**
	 * "&" is escaped first so ampersands added by later steps stay as they are: "<" ends as
	 * "&lt;", not "&amp;lt;". "\r\n" is handled before "\n" and "\r" so a CRLF pair gives one
	 * "<br>", not two, and the "<br>" tags are added after the angle brackets are escaped, so they
	 * survive as markup.
	 */
	public static String replaceHTMLcharacters(String stringToFix) {
		String correctedString = stringToFix;
		correctedString = replaceAll(correctedString, "&", "&amp;", false, false);
		correctedString = replaceAll(correctedString, "<", "&lt;", false, false);
		correctedString = replaceAll(correctedString, ">", "&gt;", false, false);
		correctedString = replaceAll(correctedString, " ", "&#032;", false, false);
		correctedString = replaceAll(correctedString, "\"", "&quot;", false, false);
		correctedString = replaceAll(correctedString, "\t", "&#032;&#032;&#032;&#032;", false, false);
		correctedString = replaceAll(correctedString, "\r\n", "<br>", false, false);
		correctedString = replaceAll(correctedString, "\n", "<br>", false, false);
		correctedString = replaceAll(correctedString, "\r", "<br>", false, false);
		return correctedString;
	}
	

	/**
	 * Same order as replaceHTMLcharacters, but spaces are left as they are and a tab becomes four
	 * "&nbsp;".
	 */
	public static String replaceHTMLcharactersForJavaDisplay(String stringToFix) {
		String correctedString = stringToFix;
		correctedString = replaceAll(correctedString, "&", "&amp;", false, false);
		correctedString = replaceAll(correctedString, "<", "&lt;", false, false);
		correctedString = replaceAll(correctedString, ">", "&gt;", false, false);
		correctedString = replaceAll(correctedString, "\"", "&quot;", false, false);
		correctedString = replaceAll(correctedString, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;", false, false);
		correctedString = replaceAll(correctedString, "\r\n", "<br>", false, false);
		correctedString = replaceAll(correctedString, "\n", "<br>", false, false);
		correctedString = replaceAll(correctedString, "\r", "<br>", false, false);
		return correctedString;
	}
	

	/**
	 * Null gives null. "&" goes first for the same reason as in the HTML escaping, and CR and LF
	 * become numeric character references.
	 */
	public static String replaceXMLcharacters(String stringToFix) {
		if (stringToFix == null) return null;
		String correctedString = stringToFix;
		correctedString = replaceAll(correctedString, "&", "&amp;", false, false);
		correctedString = replaceAll(correctedString, "<", "&lt;", false, false);
		correctedString = replaceAll(correctedString, ">", "&gt;", false, false);
		correctedString = replaceAll(correctedString, "'", "&apos;", false, false);
		correctedString = replaceAll(correctedString, "\"", "&quot;", false, false);
		correctedString = replaceAll(correctedString, "\r", "&#013;", false, false);
		correctedString = replaceAll(correctedString, "\n", "&#010;", false, false);
		return correctedString;
	}
	


	/**
	 * Runs of separators collapse, and leading or trailing separators add no entry, so "a,,b,"
	 * split on ',' gives ["a","b"] and empty input gives an empty list.
	 */
	public static StringList breakBySeparator(String stringToBreak, char[] separators) {
		StringList allLines = new StringList();
		
		if (stringToBreak.length() == 0) {
			return allLines;
    	}
		
		boolean lastCharWasSeparator = false;
		
		StringBuffer curLine = new StringBuffer();
		
		int lineLength = stringToBreak.length();
		for (int i=0; i<lineLength; i++) {
			char curChar = stringToBreak.charAt(i);
			if (!isSeparator(curChar, separators)) {
				curLine.append(curChar);
				lastCharWasSeparator = false;
			} else {
				if (!lastCharWasSeparator && curLine.length() > 0) {
					allLines.add(curLine.toString());
					curLine = new StringBuffer();
				}
				lastCharWasSeparator = true;
			}
		}
		
		if (curLine.length() > 0) {
			allLines.add(curLine.toString());
		}
		return allLines;
	}
	
	
	/**
	 * Since separator runs collapse, blank lines give no entries.
	 */
	public static StringList breakTextIntoLines(String stringToBreak) {
		return breakBySeparator(stringToBreak, LINE_SEPARATORS);
	}
	
	
	public static StringList breakTextIntoLines(String stringToBreak, int maxCharsForLine, String breakIntoLineAtRegex, boolean preserveLineBreaks) {
		return breakBySeparator(stringToBreak, LINE_SEPARATORS);
	}
	
	
	/**
	 * Compares precomputed hashes from ParsedLine, so equal hashes count as a match. The
	 * exact-text hash is tried first, then the trimmed lower-case hash when both flags are set,
	 * then the lower-case hash and the trimmed hash for each flag on its own.
	 */
	public static int getPerfectMatchType(ParsedLine line1, ParsedLine line2, boolean ignoreWhitespace, boolean ignoreCase) {
		if (line1.getTextHash() == line2.getTextHash()) {
			return PERFECT_MATCH;
		} 
		
		if (ignoreWhitespace && ignoreCase && line1.getTextHashTrimmedLower() == line2.getTextHashTrimmedLower()) {
			return PERFECT_MATCH_UNIMPORTANT_CHANGE;
		}
		
		if (ignoreCase && line1.getTextHashLower() == line2.getTextHashLower()) {
			return PERFECT_MATCH_UNIMPORTANT_CHANGE;
		}
		
		if (ignoreWhitespace && line1.getTextHashTrimmed() == line2.getTextHashTrimmed()) {
			return PERFECT_MATCH_UNIMPORTANT_CHANGE;
		}
		
		return NO_MATCH;
	} 
	
	
	/**
	 * With both flags set, only the combined trimmed, case-blind test is tried. Lines that differ
	 * only in case are a perfect match only when ignoreCase is set.
	 */
	public static int getPerfectMatchType(String line1, String line2, boolean ignoreWhitespace, boolean ignoreCase) {
		if (line1.length() == line2.length() && line1.equals(line2)) {
			return PERFECT_MATCH;
		} 
		
		if (ignoreCase && ignoreWhitespace) {
			String tempLine1 = line1.trim();
			String tempLine2 = line2.trim();
			if (tempLine1.length() == tempLine2.length() && tempLine1.equalsIgnoreCase(tempLine2)) {
				return PERFECT_MATCH_UNIMPORTANT_CHANGE;
			}
		} else if (ignoreCase) {
			if (line1.length() == line2.length() && line1.equalsIgnoreCase(line2)) {
				return PERFECT_MATCH_UNIMPORTANT_CHANGE;
			}
		} else if (ignoreWhitespace) {
			String tempLine1 = line1.trim();
			String tempLine2 = line2.trim();
			if (tempLine1.equals(tempLine2)) {
				return PERFECT_MATCH_UNIMPORTANT_CHANGE;
			}
		}
		
		return NO_MATCH;
	} 
	
	
	/**
	 * Character.toLowerCase is applied to each character on its own, so 'A' and 'a' give the
	 * unimportant-change code only when ignoreCase is set.
	 */
	public static int getMatchTypeForChar(char char1, char char2, boolean ignoreCase) {
		if (char1 == char2) {
			return PERFECT_MATCH;
		} 
		
		if (ignoreCase && Character.toLowerCase(char1) == Character.toLowerCase(char2)) {
			return PERFECT_MATCH_UNIMPORTANT_CHANGE;
		}
		
		return NO_MATCH;
	} 
	
	
	public static StringList getWords(String stringToBreak) {
		return breakBySeparator(stringToBreak, WORD_SEPARATORS);
	}
	
	
	/**
	 * Appends to the caller's three lists without clearing them, and empty input adds nothing.
	 * Text is read as cycles of whitespace, then separator, then word, and an empty string stands
	 * in for a step that is skipped. Tracing "a, b" with ',' as separator gives whitespace
	 * ["","",' ',""], separators ["",",","",""] and words ["a","","b"]. The final flush adds to
	 * all three lists, so their lengths can differ.
	 */
	public static void getWordsAndSeparators(String stringToBreak, StringList words, StringList separators, StringList whitespace, char[] wordSeparators) {
		
		if (stringToBreak.length() == 0) {
			return;
    	}
		
		final byte WHITESPACE 	= 0;
		final byte SEPARATOR 	= 1;
		final byte WORD 		= 2;
		// Starting as WHITESPACE means leading whitespace causes no type change, while a leading
		// word or separator first records empty entries.
		byte lastCharType = WHITESPACE;
		
		
		StringBuffer curWord 		= new StringBuffer();
		StringBuffer curSeparator 	= new StringBuffer();
		StringBuffer curWhitespace	= new StringBuffer();
		byte curCharType = WHITESPACE;
		
		int lineLength = stringToBreak.length();
		for (int i=0; i<lineLength; i++) {
			char curChar = stringToBreak.charAt(i);
			if (isSeparator(curChar, WHITESPACE_SEPARATORS)) {
				curCharType = WHITESPACE;
			} else if (isSeparator(curChar, wordSeparators)) {
				curCharType = SEPARATOR;
			} else {
				curCharType = WORD;
			}
			
			// On a type change the finished buffer is stored, and a step the cycle skips gets an
			// empty entry: whitespace straight to a word adds an empty separator.
			if (curCharType != lastCharType) {
				if (lastCharType == WHITESPACE) {
					whitespace.add(curWhitespace.toString());
					curWhitespace.delete(0, curWhitespace.length());
					
					if (curCharType == WORD) {
						separators.add("");
					}
				} else if (lastCharType == SEPARATOR) {
					separators.add(curSeparator.toString());
					curSeparator.delete(0, curSeparator.length());
					
					if (curCharType == WHITESPACE) {
						words.add("");
					}
				} else {
					words.add(curWord.toString());
					curWord.delete(0, curWord.length());
					
					if (curCharType == SEPARATOR) {
						whitespace.add("");
					}					
				}
			}
			
			if (curCharType == WHITESPACE) {
				curWhitespace.append(curChar);
			} else if (curCharType == SEPARATOR) {
				curSeparator.append(curChar);
			} else {
				curWord.append(curChar);
			}
			
			lastCharType = curCharType;
			
		}

		// Flushes every buffer, even empty ones, so each list gains one last entry.
		whitespace.add(curWhitespace.toString());
		separators.add(curSeparator.toString());
		words.add(curWord.toString());
	}
	
	
	public static int getNumMatchingWords(String line1, String line2, boolean ignoreCase) {
		StringList words1 = getWords(line1);
		StringList words2 = getWords(line2);
		return getNumMatchingWords(words1, words2, ignoreCase);
	}
	
	
	/**
	 * Greedy pairing by equal hash: each entry of line2 can be claimed once, tracked by the
	 * BitSet. Hashes [1,1,2] against [1,2,2] give 2, because the second 1 finds no free match.
	 */
	public static int getNumMatchingWords(ParsedLine line1, ParsedLine line2, boolean ignoreCase) {
		int[] wordHashes1 = line1.getWordHashes(ignoreCase);
		int[] wordHashes2 = line2.getWordHashes(ignoreCase);
		
		BitSet wordHashUsed = new BitSet(wordHashes2.length);
		
		int numMatchingWords = 0;
		
		if (wordHashes2.length == 0) {
			return numMatchingWords;
		}
		
		// This is super slow
		for (int i=0; i<wordHashes1.length; i++) {
			for (int j=0; j<wordHashes2.length; j++) {
				if (!wordHashUsed.get(j) && wordHashes1[i] == wordHashes2[j]) {
					wordHashUsed.set(j);
					numMatchingWords++;
					break;
				}
			}
		}
		
		return numMatchingWords;
	}
	
	
	/**
	 * Matching words are removed from words2Copy so that each is counted once, and words2size is
	 * reduced to keep the inner loop within the shrinking list. Words are compared with
	 * ignoreWhitespace off, so only case can be ignored.
	 */
	public static int getNumMatchingWords(StringList words1, StringList words2, boolean ignoreCase) {
		int numMatchingWords = 0;

		int words1size = words1.size();
		int words2size = words2.size();
		
		if (words1size == 0 || words2size == 0) {
			return 0; 
		}
		
		StringList words2Copy = new StringList(words2);
		
		// This is super slow
		for (int i=0; i<words1size; i++) {
			for (int j=0; j<words2size; j++) {
				if (getPerfectMatchType(words1.get(i), words2Copy.get(j), false, ignoreCase) != NO_MATCH) {
					words2Copy.remove(j);
					numMatchingWords++;
					words2size--;
					break;
				}
			}
		}
		
		return numMatchingWords;
	}

	
	/**
	 * Joins only the first arrayLimit values, which must not exceed the array length: [3,4,5] with
	 * limit 2 and "-" gives "3-4".
	 */
	public static String convertIntArrayToString(int[] words, int arrayLimit, String separator) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<arrayLimit; i++) {
			buffer.append(words[i]);
			
			if (i!=arrayLimit-1) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}

	
	/**
	 * The default separator here is ", ", while the StringList form uses ",".
	 */
	public static String convertStringArrayToString(String[] words) {
		return convertStringArrayToString(words, ", ");
	}
	
	
	public static String convertStringArrayToString(String[] words, String separator) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<words.length; i++) {
			buffer.append(words[i]);
			
			if (i!=words.length-1) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
	
	
	public static String convertStringListToString(StringList words) {
		return convertStringListToString(words, ",");
	}
	
	
	public static String convertStringListToString(StringList words, String separator) {
		StringBuffer buffer = new StringBuffer();
		
		int wordsSize = words.size();
		for (int i=0; i<wordsSize; i++) {
			buffer.append(words.get(i));
			
			if (i!=words.size()-1) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
	
	
	public static String byteArrayToHex(byte[] bytes) {
		return byteArrayToHex(bytes, false);
	}
	
	/**
	 * Maps a value from 0 to 15 to its uppercase hex digit.
	 */
	private static String[] nibbleToHex = {"0", "1", "2", "3", "4","5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	
	/**
	 * Null or empty input gives null. With separateBytes, every byte, the last included, is
	 * followed by a space, so {0x0A, 0xF3} gives "0A F3 " and without it "0AF3".
	 */
	public static String byteArrayToHex(byte[] bytes, boolean separateBytes) {
		if (bytes != null && bytes.length > 0) {
			
			StringBuffer out;

			if (separateBytes) {
				out = new StringBuffer(bytes.length * 3);
			} else {
				out = new StringBuffer(bytes.length * 2);
			}
			byte ch = 0x00;
			
			int bytesLength = bytes.length;
			for (int i = 0; i < bytesLength; i++) {
				ch = (byte) (bytes[i] & 0xF0);	// Strip off high nibble
				ch = (byte) (ch >>> (byte) 4);	// shift the bits down
				ch = (byte) (ch & 0x0F);		// must do this is high order bit is on!

				out.append(nibbleToHex[ch]);

				ch = (byte) (bytes[i] & 0x0F);	// Strip off low nibble

				out.append(nibbleToHex[ch]);
				
				if (separateBytes) {
					out.append(" ");
				}
			}
			
			return out.toString();
		}

		return null;
	}


	/**
	 * For 0xF3, masking gives byte -16, which is sign-extended to an int before >>> 4 and cast
	 * back to -1, so the final & 0x0F is what yields index 15, "F"; the low nibble gives 3.
	 */
	public static String byteToHex(byte byteToConvert) {
        StringBuffer out = new StringBuffer();
        byte ch = 0x00;
        ch = (byte) (byteToConvert & 0xF0); // Strip off high nibble
        ch = (byte) (ch >>> (byte) 4); // shift the bits down
        ch = (byte) (ch & 0x0F); // must do this is high order bit is on!
        out.append(nibbleToHex[ch]);
        ch = (byte) (byteToConvert & 0x0F); // Strip off low nibble
        out.append(nibbleToHex[ch]);

        return out.toString();
    }

	
	/**
	 * Without case sensitivity both strings are lowercased and the search runs on those copies.
	 * For whole-word matches, each rejected hit restarts the search at its end position; null
	 * means nothing qualifies.
	 */
	public static Range findNext(String textToSearch, String textToFind, int startPosition, boolean wholeWord, boolean caseSensitive) {
		if (!caseSensitive) {
			textToSearch = textToSearch.toLowerCase();
			textToFind = textToFind.toLowerCase();
		}
		
		int xStart = textToSearch.indexOf(textToFind,  startPosition);
		if (xStart < 0) {
			return null;
		}
		int xEnd   = xStart + textToFind.length();
		if (!wholeWord) {
			return new Range(xStart, xEnd);
		} else {
			while (!isRangeEntireWord(xStart, xEnd, textToSearch)) {
				xStart = textToSearch.indexOf(textToFind, xEnd);
				if (xStart < 0) {
					return null;
				}
				xEnd = xStart + textToFind.length();
			}
			return new Range(xStart, xEnd);
		}
	}
	
	
	/**
	 * lastIndexOf finds a match starting at or before startPosition; a rejected whole-word hit
	 * restarts one position before its start.
	 */
	public static Range findPrevious(String textToSearch, String textToFind, int startPosition, boolean wholeWord, boolean caseSensitive) {
		if (!caseSensitive) {
			textToSearch = textToSearch.toLowerCase();
			textToFind = textToFind.toLowerCase();
		}
		
		int xStart = textToSearch.lastIndexOf(textToFind,  startPosition);
		if (xStart < 0) {
			return null;
		}
		int xEnd   = xStart + textToFind.length();
		if (!wholeWord) {
			return new Range(xStart, xEnd);
		} else {
			while (!isRangeEntireWord(xStart, xEnd, textToSearch)) {
				xStart = textToSearch.lastIndexOf(textToFind, xStart-1);
				if (xStart < 0) {
					return null;
				}
				xEnd = xStart + textToFind.length();
			}
			return new Range(xStart, xEnd);
		}
	}
	
	
	/**
	 * Each search starts at the end of the last hit, so hits do not overlap: "aa" in "aaaa" gives
	 * [0,2) and [2,4).
	 */
	public static ArrayList findAll(String textToSearch, String textToFind, boolean wholeWord, boolean caseSensitive) {
		int currentPosition = 0;
		ArrayList allResults = new ArrayList();
		Range currentResult;
		
		do {
			currentResult = findNext(textToSearch, textToFind, currentPosition, wholeWord, caseSensitive);
			if (currentResult != null) {
				allResults.add(currentResult);
				currentPosition = currentResult.getEndPosition();
			}
		} while (currentResult != null);
		
		return allResults;
	}
	
	
	/**
	 * Copies the text between hits and puts the replacement in place of each: replacing "-" with
	 * "+" in "a-b-c" gives "a+b+c". Text after the last hit, or the whole input when nothing is
	 * found, is appended at the end.
	 */
	public static String replaceAll(String textToSearch, String textToFind, String textToReplaceWith, boolean wholeWord, boolean caseSensitive) {
		ArrayList foundRanges = findAll(textToSearch, textToFind, wholeWord, caseSensitive);
		
		StringBuffer resultString = new StringBuffer();

		int startNonReplace = 0;
		int rangesSize = foundRanges.size();
		for (int index=0; index < rangesSize; index++) {
			Range expectedRange = (Range)foundRanges.get(index);
			resultString.append(textToSearch.substring(startNonReplace, expectedRange.getStartPosition()) + textToReplaceWith);
			startNonReplace = expectedRange.getEndPosition();
		}
		resultString.append(textToSearch.substring(startNonReplace));
		
		return resultString.toString();
	}
	
	
	/**
	 * Only "true" in any case gives true; null and every other string give false.
	 */
	public static boolean parseBoolean(String booleanString) {
		return Boolean.valueOf(booleanString).booleanValue();
	}
	

	/**
	 * CR and LF are removed with nothing put in their place, so "a\r\nb" becomes "ab".
	 */
	public static String removeLineBreaks(CharSequence stringToStrip) {
		int stringLength = stringToStrip.length();
		StringBuffer newString = new StringBuffer(stringLength);
		for (int i=0; i<stringLength; i++) {
			char curChar = stringToStrip.charAt(i);
			if (curChar != '\r' && curChar != '\n') {
				newString.append(curChar);
			}
		}
		
		return newString.toString();
	}

}
