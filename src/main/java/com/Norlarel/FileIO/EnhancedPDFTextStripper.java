package com.Norlarel.FileIO;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.pdfbox.util.PDFTextStripper;
import org.pdfbox.util.TextPosition;
import org.pdfbox.util.TextPositionComparator;

public class EnhancedPDFTextStripper extends PDFTextStripper {
    public EnhancedPDFTextStripper() throws IOException {
        ObjectAllocationMonitor.objectAllocated(getClass());
    }

    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    /**
     * Writes each article as a paragraph, detects line breaks from the Y positions, and ends with
     * one page separator and a flush.
     */
    protected void flushText() throws IOException {
        float currentY = -1;
        float lastBaselineFontSize = -1;
        float endOfLastTextX = -1;
        float startOfNextWordX = -1;
        float lastWordSpacing = -1;
        TextPosition lastProcessedCharacter = null;

        int charactersByArticleSize = this.charactersByArticle.size();

        for (int i = 0; i < charactersByArticleSize; i++) {
            startParagraph();
            List textList = (List) this.charactersByArticle.get(i);

            // Each article's characters are reordered by position only when position sorting is
            // enabled.
            if (shouldSortByPosition()) {
                TextPositionComparator comparator = new TextPositionComparator(getCurrentPage());
                Collections.sort(textList, comparator);
            }

            for (Iterator textIter = textList.iterator(); textIter.hasNext();) {
                TextPosition position = (TextPosition) textIter.next();
                String characterValue = position.getCharacter();

                float wordSpacing = 0f;

                if (wordSpacing == 0) { // try to estimate wordspacing in absence of known information
                    // The font's space width is the word-spacing estimate. The glyph width is used
                    // when that is zero.
                    wordSpacing = position.getWidthOfSpace();

                    if (wordSpacing == 0) {
                        // if the width of space is 0 for some reason use the width of the
                        // character for the space, otherwise no spaces would be extracted
                        // for these files
                        wordSpacing = position.getWidth();
                    }
                }

                // Since the character position contains the x,y position
                // of the END of the character, we need to get the beginning itself.

                if (lastWordSpacing <= 0f) {
                    startOfNextWordX = endOfLastTextX + (wordSpacing * .5f);
                } else {
                    // Averages the current and previous spacing, then halves it. With 4 and 6 the
                    // next word starts 2.5 units after the last text.
                    startOfNextWordX = endOfLastTextX + ((wordSpacing + lastWordSpacing) / 2f * .5f);
                }

                lastWordSpacing = wordSpacing;

                int verticalScaling = 1;

                if ((lastBaselineFontSize >= 0) && (position.getFontSize() >= 0)) {
                    // then use both last and current font size to determine if this is a new line
                } else {
                    verticalScaling = -1;
                    // because fonts are upside down to the page we must flip the test for matching baselines
                }

                // With scaling 1, currentY 700 and font size 10 on both sides, a Y below 691 or
                // above 709 starts a new line.
                if (currentY != -1f) {
                    // no need to test for new line at the start
                    if ((position.getY() < (currentY - (lastBaselineFontSize * .9f * verticalScaling))) ||
                        (position.getY() > (currentY + (position.getFontSize() * .9f * verticalScaling)))) {
                        // We have a new line, write the current line and start a new one
                        this.output.write(getLineSeparator());

                        // Reset to -1 so the next character sets a fresh baseline.
                        endOfLastTextX = -1f;
                        startOfNextWordX = -1f;
                        currentY = -1;
                        lastBaselineFontSize = -1f;
                    }
                }

                // A word separator goes before a character that starts past the expected start of
                // the next word on the same line, never before a line's first character.
                if ((currentY != -1f) && (position.getX() > startOfNextWordX)) {
                    this.output.write(getWordSeparator());
                }

                // Track the baseline of the current line; the lastBaselineFontSize
                // handles the superscript case, and the size of the current character
                // is used for the new line test above.  Text on the same line should
                // have the same baseline, even if it is a different font size.
                if (currentY == -1f) {
                    currentY = position.getY();
                }

                // Only characters sitting exactly on the baseline update the font size used in the
                // line test.
                if (currentY == position.getY()) {
                    lastBaselineFontSize = position.getFontSize();
                }

                endOfLastTextX = position.getX() + position.getWidth();

                if (characterValue != null) {
                    this.output.write(characterValue);
                }

                lastProcessedCharacter = position;
            }

            endParagraph();
        }

        // Written once after all articles.
        this.output.write(getPageSeparator());
        this.output.flush();
    }
}
