/*
 * Splits text read from a reader into a list of parsed lines, breaking at CR/LF endings, at
 * matches of a caller-supplied regular expression, or at fixed character counts. readLines fills a
 * char buffer and hands the filled part to one of three splitting methods. Each splitter appends
 * the complete lines and returns the index where unfinished text begins. That tail is moved to the
 * front of the buffer, the next read appends after it, and the buffer doubles when a whole buffer
 * holds no break. The static checkFirstOfChunk flag carries a pending carriage return from one
 * chunk to the next; because readLines is static synchronized, one call runs at a time across the
 * class. Only the final pass, made after end of input, flushes the trailing partial line.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ParsedLine;
import com.Norlarel.Util.ParsedLineList;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FastFileReader {
  /**
   * Set when a CRLF-mode chunk ends on '\r', so the next chunk's leading '\n' is joined to that
   * line's ending; readLines clears it before each run.
   */
  private static boolean checkFirstOfChunk = false;

  private static Pattern endOfLineMatcher = Pattern.compile("[\\r\\n]");
  /**
   * Values accepted for the lineBreakType argument of readLines.
   */
  public static final byte BREAK_AT_CRLF = 0;
  public static final byte BREAK_AT_REGEX = 1;
  public static final byte BREAK_AT_NUMCHARS = 2;
  private static final boolean debugLineBreaks = false;

  /**
   * Appends the lines of in to lines, starting with a buffer of bufferSize chars; maxCharsForLine
   * is the longest line allowed (positive), or -1 for no limit. Progress, if given, counts chars
   * read against totalSize. On a normal return, an out-of-memory stop, or a runtime or read error,
   * the reader is closed only when closeReader is set.
   */
  public static synchronized void readLines(BufferedReader in,
                                int bufferSize,
                                ParsedLineList lines,
                                byte lineBreakType,
                                int maxCharsForLine,
                                boolean preserveLineBreaks,
                                String breakLineAtRegex,
                                boolean closeReader,
                                ProgressModel progress,
                                long totalSize,
                                String statusName) throws IOException {
    // Initialize progress
    if (progress != null) {
      progress.setStatusText(statusName + " (0 of " + totalSize + " bytes)");
      // The progress maximum is an int, so a totalSize of Integer.MAX_VALUE or more is clamped;
      // values set during reading are clamped the same way.
      if (totalSize >= Integer.MAX_VALUE) {
        progress.setMaximum(Integer.MAX_VALUE);
      } else {
        progress.setMaximum((int) totalSize);
      }
    }

    // Check to make sure the maxCharsForLine variable has
    // been set to a valid value
    if (maxCharsForLine <= 0 && maxCharsForLine != -1) {
      throw new IllegalArgumentException("The maximum characters for a line must be greater than 0 or equal to -1.  " +
          "Setting it to -1 disables breaking by character.");
    }

    // Create read buffer and control variables
    int nextChar = 0;
    char[] buffer = new char[bufferSize];
    long totalRead = 0;
    int startLineIdx = 0;
    Pattern lineBreakPattern = null;
    // An invalid pattern is logged and rethrown.
    if (lineBreakType == BREAK_AT_REGEX &&
        breakLineAtRegex != null && breakLineAtRegex.length() != 0) {
      try {
        lineBreakPattern = Pattern.compile(breakLineAtRegex);
      } catch (PatternSyntaxException pse) {
        zsLogger.write("breakLineAtRegex syntax was invalid " + breakLineAtRegex + " - " + pse);
        lineBreakPattern = null;
        // Logged, then rethrown to the caller before anything is read.
        throw pse;
      }
    }

    // Read initial buffer
    int nChars = in.read(buffer, 0, bufferSize);
    // The first read's count only feeds the running total; the status text is refreshed after
    // later reads.
    if (progress != null && nChars > 0) {
      totalRead += nChars;
    }

    boolean endOfInput = false;
    // Cleared so a carriage return left pending by an earlier call cannot touch this input.
    checkFirstOfChunk = false;

    while (true) {
      // Break buffer into lines
      try {
        if (nChars > 0) {
          if (lineBreakType == BREAK_AT_REGEX && lineBreakPattern != null) {
            startLineIdx = breakBufferIntoLinesRegex(CharBuffer.wrap(buffer, 0, nChars),
                endOfInput,
                maxCharsForLine,
                lines,
                preserveLineBreaks,
                lineBreakPattern);
          } else if (lineBreakType == BREAK_AT_CRLF) {
            // Each splitter returns the start index of the first unfinished line; everything
            // before it has been added to lines.
            startLineIdx = breakBufferIntoLinesStd(buffer,
                nChars,
                endOfInput,
                maxCharsForLine,
                lines,
                preserveLineBreaks);
          } else if (lineBreakType == BREAK_AT_NUMCHARS) {
            startLineIdx = breakBufferIntoLinesChars(buffer,
                nChars,
                endOfInput,
                maxCharsForLine,
                lines);
          }
        }
      } catch (OutOfMemoryError e) {
        // Reading stops, and the lines gathered so far stay in the list.
        ErrorUtils.showMessage("Ran out of memory reading file.  Successfully read " + lines.size() + " lines");
        if (closeReader) {
          in.close();
        }
        return;
      } catch (RuntimeException e) {
        if (closeReader) {
          in.close();
        }
        throw e;
      }

      // endOfInput is set after the last read, so the splitter above has already run once with it
      // true and flushed the tail.
      if (endOfInput) {
        if (closeReader) {
          in.close();
        }
        if (progress != null) {
          progress.setValue(0);
        }

        return;
      }

      // Shift remaining text to the beginning of the buffer
      int leftover = 0;
      // Example: nChars 100 and startLineIdx 70 move 30 leftover chars to index 0, and the next
      // read fills the buffer from index 30.
      if (startLineIdx < nChars) {
        leftover = nChars - startLineIdx;
        nChars = leftover;
        nextChar = 0;

        if (startLineIdx != 0) {
          System.arraycopy(buffer, startLineIdx, buffer, 0, leftover);
        }

        startLineIdx = 0;
      } else {
        nextChar = 0;
        startLineIdx = 0;
        nChars = 0;
      }

      // See if we need to increase the buffer size
      if (leftover == bufferSize) {
        bufferSize *= 2;
        char[] tempBuffer = new char[bufferSize];
        System.arraycopy(buffer, 0, tempBuffer, 0, leftover);
        buffer = tempBuffer;
        tempBuffer = null;
      }

      // Read the next chunk of text
      int length_read;
      // A read that returns 0 is retried, so only -1 ends the input.
      do {
        try {
          length_read = in.read(buffer, leftover, buffer.length - leftover);
        } catch (IOException e) {
          if (closeReader) {
            in.close();
          }
          throw e;
        }

        // Update progress
        if (progress != null) {
          totalRead += length_read;
          progress.setStatusText(statusName + " (" + totalRead + " of " + totalSize + " bytes)");
          progress.setValue((int) Math.min(totalRead, Integer.MAX_VALUE));
        }
      } while (length_read == 0);

      // On -1, nChars keeps the leftover count so the final pass splits just the tail.
      if (length_read > 0) {
        nChars = leftover + length_read;
      } else {
        endOfInput = true;
      }
    }
  }

  private static int breakBufferIntoLinesChars(char[] buffer,
                                   int nChars,
                                   boolean endOfInput,
                                   int maxCharsForLine,
                                   ParsedLineList lines) {
    // Create values to keep track of where we are in the input stream
    int nextChar = 0;
    int startLineIdx = 0;

    // Create buffer to get sub seqeunces from
    CharBuffer wrappedBuffer = CharBuffer.wrap(buffer, 0, nChars);

    // Check to see if we need to merge the first characters with
    // the last line from the previous chunk
    if (checkFirstOfChunk) {
      checkFirstOfChunk = false;
      // Tops up the last stored line to maxCharsForLine from the start of this chunk; a 7-char
      // line with a limit of 10 takes the first 3 chars.
      ParsedLine previousLastLine = lines.getParsedLine(lines.size() - 1);

      // Calculate how many characters we should append to the previous line
      int numAdditionalCharacters = maxCharsForLine - previousLastLine.getText().length();
      if (nChars - nextChar < numAdditionalCharacters) {
        numAdditionalCharacters = nChars - nextChar;
      }

      lines.set(lines.size() - 1,
          new ParsedLine(previousLastLine + wrappedBuffer.subSequence(nextChar, nextChar + numAdditionalCharacters).toString()));

      nextChar += numAdditionalCharacters;
      startLineIdx = nextChar;
    }

    // Perform the break
    for (; nextChar < nChars; nextChar += maxCharsForLine) {
      int remainingChars = nChars - nextChar;

      if (remainingChars == 0) {
        break;
      } else if (remainingChars >= maxCharsForLine) {
        lines.add(new ParsedLine(wrappedBuffer.subSequence(nextChar, nextChar + maxCharsForLine).toString()));
        startLineIdx = nextChar + maxCharsForLine;
      } else if (remainingChars < maxCharsForLine) {
        if (!endOfInput) {
          return nextChar;
        }
        lines.add(new ParsedLine(wrappedBuffer.subSequence(nextChar, nextChar + remainingChars).toString()));
        startLineIdx = nextChar + remainingChars;
      }
    }

    return startLineIdx;
  }

  /**
   * Scans for '\n', '\r' and "\r\n". Each line is passed to addChunkToLines together with its
   * ending chars, and the method returns the start of the unfinished line.
   */
  private static int breakBufferIntoLinesStd(char[] buffer,
                                 int nChars,
                                 boolean endOfInput,
                                 int maxCharsForLine,
                                 ParsedLineList lines,
                                 boolean preserveLineBreaks) {
    // Create values to keep track of line endings
    int nextChar = 0;
    int startLineIdx = 0;
    int charAdjust = 0;
    boolean maxCharsReached = false;

    // Create char buffer to get sub sequences from
    CharBuffer wrappedBuffer = CharBuffer.wrap(buffer, 0, nChars);

    // See if we need to check for a line break on the
    // first character of this chunk.
    if (checkFirstOfChunk) {
      checkFirstOfChunk = false;
      // The previous chunk ended on '\r', so a leading '\n' completes that CRLF. It is appended to
      // the last line's text, or to its recorded ending when breaks are not preserved, and then
      // skipped.
      if (buffer[0] == '\n') {
        nextChar++;
        startLineIdx = nextChar;
        int previousIndex = lines.size() - 1;
        ParsedLine curLine = lines.getParsedLine(previousIndex);
        if (preserveLineBreaks) {
          lines.set(previousIndex, new ParsedLine(curLine.getText() +
              (char) '\n'));
        } else {
          lines.set(previousIndex, new ParsedLine(curLine.getText(), curLine.getLineEnding() +
              (char) '\n'));
        }
      }
    }

    // Parse buffer for line breaks
    for (; nextChar < nChars; nextChar++) {
      maxCharsReached = false;
      if (maxCharsForLine != -1) {
        maxCharsReached = ((nextChar - startLineIdx) >= maxCharsForLine);
      }
      char c = (char) buffer[nextChar];

      // The last char of the final chunk also closes a line, even when there is no break.
      if (c == '\n' || c == '\r' || (nextChar == (nChars - 1) && endOfInput)) {
        // Capture the line
        charAdjust = 0;

        // charAdjust is the number of ending chars included in the line: 1 for '\n', '\r' or the
        // final char, and 2 for "\r\n" when both chars are in this chunk. For "ab\r\ncd" at index
        // 2 this gives chars 0–3.
        if (nextChar == (nChars - 1) && endOfInput) {
          charAdjust = 1;
        }

        if (c == '\n') {
          charAdjust = 1;
        } else if (c == '\r') {
          charAdjust = 1;
          if (nextChar != (nChars - 1) && (char) buffer[nextChar + 1] == '\n') {
            charAdjust = 2;
          }
        }

        if (!addChunkToLines(wrappedBuffer, startLineIdx, nextChar + charAdjust, maxCharsForLine, lines, preserveLineBreaks)) {
          if (charAdjust == 2) {
            lines.add(new ParsedLine("", "\r\n"));
          } else {
            lines.add(new ParsedLine("", Character.toString(c)));
          }
        }

        // See how many characters we need to advance past the
        // current newline character
        if (c == '\r') {
          // A '\r' as the last char of the chunk may be followed by a '\n' in the next chunk, so
          // the flag defers that decision.
          if (nextChar == (nChars - 1)) {
            checkFirstOfChunk = true;
          } else if ((char) buffer[nextChar + 1] == '\n') {
            // Skips the '\n' that is already included in the line.
            nextChar++;
          }
        }

        // Update the start line index
        startLineIdx = nextChar + 1;
      }
    }

    return startLineIdx;
  }

  /**
   * Each match end closes a line that includes the matched text. The text after the last match is
   * returned as unfinished, or added as a line on the final pass.
   */
  private static int breakBufferIntoLinesRegex(CharBuffer buffer,
                                   boolean endOfInput,
                                   int maxCharsForLine,
                                   ParsedLineList lines,
                                   boolean preserveLineBreaks,
                                   Pattern lineBreakPattern) {
    int startLineIdx = 0;
    Matcher bufferMatcher = lineBreakPattern.matcher(buffer);
    boolean lineAdded = false;

    int searchIdx = 0;
    while (searchIdx <= buffer.length() && bufferMatcher.find(searchIdx)) {
      lineAdded = false;
      int endLineIdx = bufferMatcher.end();
      // A match ending at the line start would add an empty line and be found again at the same
      // index, so the search resumes one char later.
      if (endLineIdx == startLineIdx) {
        searchIdx = startLineIdx + 1;
        continue;
      }
      lineAdded = addChunkToLines(buffer, startLineIdx, endLineIdx, maxCharsForLine, lines, preserveLineBreaks);

      startLineIdx = bufferMatcher.end();
      searchIdx = startLineIdx;

      if (!lineAdded) {
        lines.add(new ParsedLine("", StringUtils.lineSeparator));
      }
    }

    // End of input: the text after the last match becomes the final line.
    if (endOfInput && startLineIdx < buffer.length()) {
      addChunkToLines(buffer, startLineIdx, buffer.length(),
          maxCharsForLine, lines, preserveLineBreaks);
      startLineIdx = buffer.length();
    }

    return startLineIdx;
  }

  /**
   * Splits chars startIndex up to endIndex into pieces of at most maxLineSize (the whole range
   * when the limit is -1); 25 chars with a limit of 10 give pieces of 10, 10 and 5. Returns false
   * only when the range is empty.
   */
  private static boolean addChunkToLines(CharBuffer buffer,
                              int startIndex,
                              int endIndex,
                              int maxLineSize,
                              ParsedLineList lines,
                              boolean preserveLineBreaks) {
    boolean lineAdded = false;
    for (int i = startIndex; i < endIndex; ) {
      int lineSize = endIndex - i;
      if (lineSize > maxLineSize && maxLineSize != -1) {
        lineSize = maxLineSize;
      }
      CharSequence newLine = buffer.subSequence(i, i + lineSize);
      if (!preserveLineBreaks) {
        String lineSeparator = "";

        // The ending is read from each piece's own last chars, so a CRLF cut by the size limit
        // gives "\r" on one piece and "\n" on the next.
        if (newLine.length() >= 1 && newLine.charAt(newLine.length() - 1) == '\n') {
          if (newLine.length() >= 2 && newLine.charAt(newLine.length() - 2) == '\r') {
            lineSeparator = "\r\n";
          } else {
            lineSeparator = "\n";
          }
        } else if (newLine.length() >= 1 && newLine.charAt(newLine.length() - 1) == '\r') {
          lineSeparator = "\r";
        }

        newLine = StringUtils.removeLineBreaks(newLine);

        lines.add(new ParsedLine(newLine.toString(), lineSeparator));
      } else {
        // With breaks preserved, the ending chars stay in the text and no separate ending is
        // stored.
        lines.add(new ParsedLine(newLine.toString(), null));
      }
      i += lineSize;
      lineAdded = true;
    }

    return lineAdded;
  }
}
