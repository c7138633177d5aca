/*
 * Decides whether a file or folder entry passes a configurable set of tests on its name, size,
 * modification time and hidden, system or alias flags, and stores and restores that configuration.
 * Setters fill the fields, and setFilterText compiles the pattern text into filterRegEx using
 * whatever regular-expression flag is set at that moment, so the flag must be set first.
 * passesFilter reads all of this state and rejects an entry at the first test it fails. The same
 * settings round-trip through an XML element (getXML and loadSettings), Preferences and
 * Properties. The constructor, clone and finalize report allocations and deallocations to
 * ObjectAllocationMonitor so its counts stay balanced.
 */
package com.Norlarel.FileIO;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

public class AdvancedFileAdapterFilter implements Cloneable {
    /**
     * Read only when setFilterText runs, so toggling it later does not recompile patterns already
     * held in filterRegEx.
     */
    private boolean filterWithRegularExpressions = false;

    private String filterText = "";

    /**
     * Compiled form of filterText, one entry per ';'-separated part in wildcard mode or a single
     * entry in regex mode; null when the text is null or empty, and an entry is null where its
     * part was empty.
     */
    private Pattern[] filterRegEx = null;

    public static final int EXCLUDE_MATCHING_FILES = 0;
    /**
     * Together with EXCLUDE_MATCHING_FILES this spans the range 0..1 that setFilterType accepts.
     */
    public static int INCLUDE_MATCHING_FILES = 1;

    private int filterType = EXCLUDE_MATCHING_FILES;

    public static final int FILTER_FILES_ONLY = 0;
    public static final int FILTER_FILES_AND_FOLDERS = 1;
    public static final int FILTER_FOLDERS_ONLY = 2;

    /**
     * Decides which entries the name patterns apply to; size and time tests are applied to files
     * whatever the scope.
     */
    private int filterScope = FILTER_FILES_ONLY;

    /**
     * When true only the display name is matched, otherwise the full path; either is lowercased
     * before matching.
     */
    private boolean filterNameOnly = true;
    private boolean ignoreSystemFiles = true;
    private boolean ignoreHiddenFiles = true;
    private boolean ignoreAliases = false;

    /**
     * Only FILTER_BY_SIZE_BETWEEN uses both bounds; every other non-NONE type compares against
     * filterSize1 alone, and an unrecognised value passes every size test.
     */
    private int filterSizeType = FILTER_BY_SIZE_NONE;
    public static final int FILTER_BY_SIZE_NONE = 0;
    public static final int FILTER_BY_SIZE_LESS_THAN = 1;
    public static final int FILTER_BY_SIZE_LESS_THAN_OR_EQUAL = 2;
    public static final int FILTER_BY_SIZE_BETWEEN = 3;
    public static final int FILTER_BY_SIZE_GREATER_THAN = 4;
    public static final int FILTER_BY_SIZE_GREATER_THAN_OR_EQUAL = 5;
    /**
     * Bounds compared directly with file.getSize(), inclusive at both ends for the BETWEEN type.
     */
    private long filterSize1 = 0;    
    private long filterSize2 = 0;
    
    private int filterTimeType = FILTER_BY_TIME_NONE;
    public static final int FILTER_BY_TIME_NONE = 0;
    public static final int FILTER_BY_TIME_EARLIER_THAN = 1;
    public static final int FILTER_BY_TIME_EARLIER_THAN_OR_EQUAL = 2;
    public static final int FILTER_BY_TIME_BETWEEN = 3;
    public static final int FILTER_BY_TIME_LATER_THAN = 4;
    public static final int FILTER_BY_TIME_LATER_THAN_OR_EQUAL = 5;
    /**
     * Time bounds compared by their getTime() milliseconds with file.getLastModifiedTime();
     * filterTime2 is only consulted for FILTER_BY_TIME_BETWEEN.
     */
    private Date filterTime1 = new Date();
    private Date filterTime2 = new Date();

    /**
     * Paired with the objectDeallocated call in finalize so the monitor can count live instances.
     */
    public AdvancedFileAdapterFilter() {
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    public void finalize() {
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * Scope is validated and set first, so an out-of-range scope throws before type or text
     * change; an out-of-range type throws before the text changes. The text is compiled with the
     * current regular-expression flag.
     */
    public synchronized void setFilter(int filterScope, int filterType,
            String filterText) {
        setFilterScope(filterScope);
        setFilterType(filterType);
        setFilterText(filterText);
    }

    public synchronized boolean getFilterWithRegularExpressions() {
        return filterWithRegularExpressions;
    }

    /**
     * Call this before setFilterText or setFilter, because the flag is only consulted when the
     * text is compiled.
     */
    public synchronized void setFilterWithRegularExpressions(
            boolean filterWithRegularExpressions) {
        this.filterWithRegularExpressions = filterWithRegularExpressions;
    }

    public synchronized boolean getFilterNameOnly() {
        return filterNameOnly;
    }

    public synchronized void setFilterNameOnly(boolean filterNameOnly) {
        this.filterNameOnly = filterNameOnly;
    }

    public synchronized long getFilterSize1() {
        return filterSize1;
    }
    
    public synchronized long getFilterSize2() {
        return filterSize2;
    }

    public synchronized int getSizeFilterType() {
        return filterSizeType;
    }

    /**
     * The values are stored without range checks; a type outside 0..5 makes passesFilter skip all
     * size comparisons.
     */
    public synchronized void setSizeFilter(int filterSizeType, long filterSize1, long filterSize2) {
        this.filterSize1 = filterSize1;
        this.filterSize2 = filterSize2;
        this.filterSizeType = filterSizeType;
    }

    /**
     * Returns the Date held by the filter itself, so changing it through setTime changes the
     * filter's bound.
     */
    public synchronized Date getFilterTime1() {
        return filterTime1;
    }
    
    public synchronized Date getFilterTime2() {
        return filterTime2;
    }

    public synchronized int getTimeFilterType() {
        return filterTimeType;
    }

    /**
     * The Date references are stored as given rather than copied, and loadSettings and
     * loadPreferences later change the held objects in place with setTime.
     */
    public synchronized void setTimeFilter(int filterTimeType, Date filterTime1, Date filterTime2) {
        this.filterTime1 = filterTime1;
        this.filterTime2 = filterTime2;
        this.filterTimeType = filterTimeType;
    }

    public synchronized String getFilterText() {
        return filterText;
    }

    /**
     * Recompiles filterRegEx from the new text every time; a PatternSyntaxException from
     * Pattern.compile escapes after filterText has already been replaced.
     */
    public synchronized void setFilterText(String Text)
            throws PatternSyntaxException {
        this.filterText = Text;
        
        // An empty text clears the patterns, and passesFilter then skips name matching entirely.
        if (filterText == null || filterText.length() == 0) {
            filterRegEx = null;
            return;
        }
        
        // In regex mode the whole text, semicolons included, is one pattern and is not lowercased.
        if(filterWithRegularExpressions) {
            filterRegEx = new Pattern[1];
            filterRegEx[0] = Pattern.compile(Text);
        } else {
            // String.split drops trailing empty strings: "*.txt;;*.log" gives three parts with an
            // empty middle one, while "*.txt;" gives one part and ";" gives none, leaving a
            // zero-length array.
            String[] parts = Text.split(";");
            
            filterRegEx = new Pattern[parts.length];
            
            for(int i=0;i<parts.length;i++) {
                if(parts[i].length() > 0) {
                    // Lowercased to line up with passesFilter, which lowercases the name before
                    // matching.
                    String CurFilter = parts[i].toLowerCase();
                    
                    if (!filterWithRegularExpressions) {
                        // Convert the wildcard pattern to a RegEx pattern.
                        CurFilter = StringUtils.replaceAll(CurFilter, "\\",
                                "\\\\", false, false);
                        CurFilter = StringUtils.replaceAll(CurFilter, ".",
                                "\\.", false, false);
                        CurFilter = StringUtils.replaceAll(CurFilter, "?", ".", false,
                                false);
                        CurFilter = StringUtils.replaceAll(CurFilter, "*", ".*", false,
                                false);
                        
                        // The specified pattern must match the entire filename
                        CurFilter = "^" + CurFilter + "$";
                    }   
                    
                    // Only backslash, dot, '?' and '*' are rewritten, so other characters reach
                    // Pattern.compile with their regex meaning, and an unbalanced "(" here throws
                    // PatternSyntaxException.
                    filterRegEx[i] = Pattern.compile(CurFilter);
                } else {
                    // The empty part keeps its slot as a null entry, which checkFileName skips.
                    filterRegEx[i] = null;
                }
            }
        }
    }

    public synchronized int getFilterType() {
        return this.filterType;
    }

    public synchronized void setFilterType(int FilterType) {
        // The upper limit 1 equals INCLUDE_MATCHING_FILES, so only 0 and 1 are accepted.
        if ((FilterType < EXCLUDE_MATCHING_FILES)
                || (FilterType > 1))
            throw new IllegalArgumentException(
                    "FilterType must be EXCLUDE_MATCHING_FILES, or INCLUDE_MATCHING_FILES");
        this.filterType = FilterType;
    }

    public synchronized int getFilterScope() {
        return filterScope;
    }

    public synchronized void setFilterScope(int FilterScope) {
        // Accepts 0 through 2, which includes FILTER_FOLDERS_ONLY.
        if ((FilterScope < FILTER_FILES_ONLY)
                || (FilterScope > FILTER_FOLDERS_ONLY))
            throw new IllegalArgumentException(
                    "Filterscope must be FILTER_FILES_ONLY, or FILTER_FILES_AND_FOLDERS");
        filterScope = FilterScope;
    }

    public synchronized boolean getIgnoreHiddenFiles() {
        return ignoreHiddenFiles;
    }

    public synchronized void setIgnoreHiddenFiles(boolean ignoreHiddenFiles) {
        this.ignoreHiddenFiles = ignoreHiddenFiles;
    }

    public synchronized boolean getIgnoreSystemFiles() {
        return ignoreSystemFiles;
    }

    public synchronized void setIgnoreSystemFiles(boolean ignoreSystemFiles) {
        this.ignoreSystemFiles = ignoreSystemFiles;
    }

    public synchronized boolean getIgnoreAliases() {
        return ignoreAliases;
    }

    public synchronized void setIgnoreAliases(boolean ignoreAliases) {
        this.ignoreAliases = ignoreAliases;
    }

    /**
     * Requires filterRegEx to be non-null; passesFilter checks this before calling. Returns
     * whether the name survives the filter, not merely whether it matched.
     */
    private boolean checkFileName(String name) {
        // Trim any trailing separator
        if (name.endsWith("/") || name.endsWith("\\")) {
            // Only one trailing separator is removed, so "docs/" is matched as "docs", which lets
            // a pattern like "docs" match a folder path written with a trailing slash.
            name = name.substring(0, name.length() - 1);           
        }
        
        // The file name passes if it matches any pattern
        boolean passes = false;
        for(int i=0;i<filterRegEx.length;i++) {
            if (filterRegEx[i] != null) {
                // matches() requires the whole name to match, not just a substring.
                Matcher matcher = filterRegEx[i].matcher(name);

                if(matcher.matches()) {
                    passes = true;
                    break;
                }
            }
        }
                
        // With excluding filters a match rejects the name; with including filters only a match
        // keeps it. A name that matches none of the patterns therefore passes in exclude mode and
        // fails in include mode.
        if (filterType == EXCLUDE_MATCHING_FILES) {
            // Filename matches exclude filter if it matches one of the patterns.
            // If it did, then it doesn't pass filtering
            return !passes;
        } else {
            // It passes only if it matched one of the include patterns
            return passes;
        }
    }

    /**
     * Tests run in order name, size, time, hidden, system, alias, and the first failure returns
     * false; an entry that passes all of them returns true.
     */
    public synchronized boolean passesFilter(AbstractFileAdapter file, boolean CompareZipFileContents) {
        boolean FileNameOK = true;
        // The flag is passed straight to the adapter, and the result selects both the scope rule
        // and whether size and time tests apply.
        boolean IsFile = file.isFile(CompareZipFileContents);
        // The name patterns only apply to entries within the filter scope
        if ((IsFile || filterScope != FILTER_FILES_ONLY)
                && (!IsFile || filterScope != FILTER_FOLDERS_ONLY)
                && filterRegEx != null && filterRegEx.length != 0 && filterText.length() != 0 ) {                
            String CompareName;
            // Lowercasing here pairs with the lowercased wildcard patterns, so wildcard matching
            // ignores case.
            if (filterNameOnly) CompareName = file.getDisplayName().toLowerCase();
            else CompareName = file.getFullPath().toLowerCase();

            FileNameOK = checkFileName(CompareName);        
        }

        if (!FileNameOK) return false;

        // Folders skip the size test. Example with FILTER_BY_SIZE_LESS_THAN and filterSize1 =
        // 1024: a 1023-byte file continues, a 1024-byte file is rejected.
        if (IsFile && (filterSizeType != FILTER_BY_SIZE_NONE)) {
            long fileSize = file.getSize();
            
            if (filterSizeType==FILTER_BY_SIZE_LESS_THAN) {
                if (fileSize >= filterSize1) return false;
            } else if (filterSizeType==FILTER_BY_SIZE_LESS_THAN_OR_EQUAL) {
                if (fileSize > filterSize1) return false;
            } else if (filterSizeType==FILTER_BY_SIZE_BETWEEN) {
                // Both ends are inclusive: with bounds 100 and 200, sizes 100 and 200 pass while
                // 99 and 201 fail.
                if ((fileSize < filterSize1)||(fileSize > filterSize2)) return false;
            } else if (filterSizeType==FILTER_BY_SIZE_GREATER_THAN) {
                if (fileSize <= filterSize1) return false;
            } else if (filterSizeType==FILTER_BY_SIZE_GREATER_THAN_OR_EQUAL) {
                if (fileSize < filterSize1) return false;
            }                    
        }
        // Like the size test, this applies only to files, and BETWEEN is likewise inclusive at
        // both ends.
        if (IsFile && (filterTimeType != FILTER_BY_TIME_NONE)) {
            long fileTime = file.getLastModifiedTime();
            
            if (filterTimeType==FILTER_BY_TIME_EARLIER_THAN) {
                if (fileTime >= filterTime1.getTime()) return false;
            } else if (filterTimeType==FILTER_BY_TIME_EARLIER_THAN_OR_EQUAL) {
                if (fileTime > filterTime1.getTime()) return false;
            } else if (filterTimeType==FILTER_BY_TIME_BETWEEN) {
                if ((fileTime < filterTime1.getTime())||(fileTime > filterTime2.getTime())) return false;
            } else if (filterTimeType==FILTER_BY_TIME_LATER_THAN) {
                if (fileTime <= filterTime1.getTime()) return false;
            } else if (filterTimeType==FILTER_BY_TIME_LATER_THAN_OR_EQUAL) {
                if (fileTime < filterTime1.getTime()) return false;
            }                    
        }

        // These attribute checks apply to files and folders alike, whatever the scope.
        if (ignoreHiddenFiles && file.isHiddenFile())
            return false;
        if (ignoreSystemFiles && file.isSystemFile())
            return false;
        if (ignoreAliases && file.isAlias())
            return false;
        return true;
    }

    /**
     * super.clone copies fields shallowly, so the copy shares the filterRegEx array with the
     * source. Both Date objects are copied.
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        // super.clone does not run the constructor, which is why the allocation is reported below.
        AdvancedFileAdapterFilter copy = (AdvancedFileAdapterFilter)super.clone();
        copy.filterTime1 = (Date) filterTime1.clone();
        copy.filterTime2 = (Date) filterTime2.clone();
        // Counts the copy so the deallocation reported by its finalize balances the monitor.
        ObjectAllocationMonitor.objectAllocated(this.getClass());
        return copy;
    }

    /**
     * Reads the element layout written by getXML. Type and Scope are assigned directly without the
     * setters' range checks, while the optional elements fall back to defaults when reading or
     * parsing them throws.
     */
    public synchronized void loadSettings(Element filterElement) {
        String setting;

        //Get filter settings
        setting = DOMUtil.getSimpleElementText(filterElement, "Type");
        // Any text other than "Exclude Matching" selects including filters.
        if (setting.equals("Exclude Matching")) {
            filterType = EXCLUDE_MATCHING_FILES;
        } else {
            filterType = INCLUDE_MATCHING_FILES;
        }

        setting = DOMUtil.getSimpleElementText(filterElement, "Scope");
        // Any text other than "Files" or "Files and Folders" selects folders-only scope.
        if (setting.equals("Files")) {
            filterScope = FILTER_FILES_ONLY;
        } else if (setting.equals("Files and Folders")) {
            filterScope = FILTER_FILES_AND_FOLDERS;
        } else {
            filterScope = FILTER_FOLDERS_ONLY;
        }

        try {
            setting = DOMUtil.getSimpleElementText(filterElement,
                    "UseRegularExpressions");
            // Boolean.valueOf yields true only for "true" in any case, so other text reads as
            // false.
            filterWithRegularExpressions = Boolean.valueOf(setting).booleanValue();
        } catch (Exception e) {
            //Old format
            filterWithRegularExpressions = false;
        }
        // A PatternSyntaxException from the setFilterText call below is not caught and leaves the
        // settings read after it unchanged.
        setting = DOMUtil.getSimpleElementText(filterElement, "Patterns");
        // The patterns are compiled with the regular-expression flag read just above.
        setFilterText(setting);
        try {
            setting = DOMUtil.getSimpleElementText(filterElement,
                    "IgnoreHiddenFiles");
            ignoreHiddenFiles = Boolean.valueOf(setting).booleanValue();
        } catch (Exception e) {
            //Old format
            ignoreHiddenFiles = false;
        }
        try {
            setting = DOMUtil.getSimpleElementText(filterElement,
                    "IgnoreSystemFiles");
            ignoreSystemFiles = Boolean.valueOf(setting).booleanValue();
        } catch (Exception e) {
            //Old format
            ignoreSystemFiles = false;
        }
        try {
            setting = DOMUtil.getSimpleElementText(filterElement, "IgnoreAliases");
            ignoreAliases = Boolean.valueOf(setting).booleanValue();
        } catch (Exception e) {
            //Old format
            ignoreAliases = false;
        }
        try {
            setting = DOMUtil.getSimpleElementText(filterElement, "FilterNameOnly");
            filterNameOnly = Boolean.valueOf(setting).booleanValue();
        } catch (Exception e) {
            //Old Format
            filterNameOnly = false;
        }
        // Any failure while reading the size settings resets all three size fields, so the filter
        // never holds a size type without its bounds.
        try {
            setting = DOMUtil.getSimpleElementText(filterElement,
                    "SizeFilterType");
            filterSizeType = Integer.parseInt(setting);            
            if (filterSizeType != FILTER_BY_SIZE_NONE) {
                setting = DOMUtil.getSimpleElementText(filterElement,
                    "FilterSize1");
                filterSize1 = Long.parseLong(setting);
                // Only BETWEEN reads a second bound, matching getXML, which writes FilterSize2
                // only for that type.
                if (filterSizeType == FILTER_BY_SIZE_BETWEEN) {
                    setting = DOMUtil.getSimpleElementText(filterElement,
                        "FilterSize2");
                    filterSize2 = Long.parseLong(setting);
                } else {
                    filterSize2 = 0;
                }
            } else { filterSize1 = 0; filterSize2 = 0; }
        } catch (Exception e) {
            filterSizeType = FILTER_BY_SIZE_NONE;
            filterSize1 = 0;
            filterSize2 = 0;
        }
        try {
            setting = DOMUtil.getSimpleElementText(filterElement,
                    "TimeFilterType");
            filterTimeType = Integer.parseInt(setting);
            if (filterTimeType != FILTER_BY_TIME_NONE) {
                setting = DOMUtil.getSimpleElementText(filterElement,
                    "FilterTime1");
                long filterTime1Long = Long.parseLong(setting);
                // The held Date is changed in place, so anyone holding the object passed to
                // setTimeFilter or returned by getFilterTime1 sees the new value.
                filterTime1.setTime(filterTime1Long);
                
                if (filterTimeType == FILTER_BY_TIME_BETWEEN) {
                    setting = DOMUtil.getSimpleElementText(filterElement,
                        "FilterTime2");
                    long filterTime2Long = Long.parseLong(setting);
                    filterTime2.setTime(filterTime2Long);
                } else {
                    // Unused second bounds are replaced with fresh Date objects holding the
                    // current time.
                    filterTime2 = new Date();
                }
            } else {
                filterTime1 = new Date();
                filterTime2 = new Date();
            }
        } catch (Exception e) {
            filterTimeType = FILTER_BY_TIME_NONE;
            filterTime1 = new Date();
            filterTime2 = new Date();
        }
    }

    /**
     * Writes at indent level zero.
     */
    public synchronized void getXML(BufferedWriter writer) throws IOException {
        this.getXML(writer, 0);
    }

    /**
     * Writes a Filter element indented by two spaces per level with children one level deeper, in
     * the layout loadSettings reads back.
     */
    public synchronized void getXML(BufferedWriter writer, int IndentLevel) throws IOException {
        String IndentString = StringUtils.repeatString("  ", IndentLevel);
        String IndentStringPlus1 = StringUtils.repeatString("  ", IndentLevel + 1);

        writer.write(IndentString + "<Filter>" + StringUtils.lineSeparator);

        if (filterType == EXCLUDE_MATCHING_FILES) {
            writer.write(IndentStringPlus1 + "<Type>Exclude Matching</Type>"
                    + StringUtils.lineSeparator);
        } else {
            writer.write(IndentStringPlus1 + "<Type>Include Matching</Type>"
                    + StringUtils.lineSeparator);
        }
        if (filterScope == FILTER_FILES_ONLY) {
            writer.write(IndentStringPlus1 + "<Scope>Files</Scope>"
                    + StringUtils.lineSeparator);
        } else if (filterScope == FILTER_FILES_AND_FOLDERS) {
            writer.write(IndentStringPlus1
                    + "<Scope>Files and Folders</Scope>"
                    + StringUtils.lineSeparator);
        } else {
            writer.write(IndentStringPlus1
                    + "<Scope>Folders</Scope>"
                    + StringUtils.lineSeparator);            
        }
        
        // Escaping the pattern text keeps characters such as '<' or '&' in a wildcard list from
        // breaking the XML.
        writer.write(IndentStringPlus1 + "<Patterns>" + StringUtils.replaceXMLcharacters(getFilterText())
                + "</Patterns>" + StringUtils.lineSeparator);
        
        writer.write(IndentStringPlus1 + "<UseRegularExpressions>"
                + filterWithRegularExpressions + "</UseRegularExpressions>"
                + StringUtils.lineSeparator);
        
        writer.write(IndentStringPlus1 + "<FilterNameOnly>"
                + filterNameOnly + "</FilterNameOnly>"
                + StringUtils.lineSeparator);
        
        writer.write(IndentStringPlus1 + "<IgnoreHiddenFiles>"
                + ignoreHiddenFiles + "</IgnoreHiddenFiles>"
                + StringUtils.lineSeparator);
        
        writer.write(IndentStringPlus1 + "<IgnoreSystemFiles>"
                + ignoreSystemFiles + "</IgnoreSystemFiles>"
                + StringUtils.lineSeparator);
        
        writer.write(IndentStringPlus1 + "<IgnoreAliases>" + ignoreAliases
                + "</IgnoreAliases>" + StringUtils.lineSeparator);
        
        // The numeric type code is written as is, and loadSettings parses it back with
        // Integer.parseInt.
        writer.write(IndentStringPlus1 + "<SizeFilterType>" + filterSizeType
                + "</SizeFilterType>" + StringUtils.lineSeparator);
        
        // Bounds are written only when the matching type needs them, so an absent FilterSize2 is
        // expected for every type except BETWEEN.
        if (filterSizeType != FILTER_BY_SIZE_NONE) {
            writer.write(IndentStringPlus1 + "<FilterSize1>" + filterSize1
                + "</FilterSize1>" + StringUtils.lineSeparator);
            if (filterSizeType == FILTER_BY_SIZE_BETWEEN) {
                writer.write(IndentStringPlus1 + "<FilterSize2>" + filterSize2
                    + "</FilterSize2>" + StringUtils.lineSeparator);
            }
        }
        
        writer.write(IndentStringPlus1 + "<TimeFilterType>" + filterTimeType
                + "</TimeFilterType>" + StringUtils.lineSeparator);
        
        if (filterTimeType != FILTER_BY_TIME_NONE) {
            // Times are written as milliseconds from getTime(), which loadSettings feeds back into
            // setTime.
            writer.write(IndentStringPlus1 + "<FilterTime1>" + filterTime1.getTime()
                + "</FilterTime1>" + StringUtils.lineSeparator);
            if (filterTimeType == FILTER_BY_TIME_BETWEEN) {
                writer.write(IndentStringPlus1 + "<FilterTime2>" + filterTime2.getTime()
                    + "</FilterTime2>" + StringUtils.lineSeparator);
            }
        }
        writer.write(IndentString + "</Filter>" + StringUtils.lineSeparator);
    }

    /**
     * Stores every field, including unused bounds, so loadPreferences can restore the exact state.
     */
    public void savePreferences(Preferences prefs) {
        prefs.putBoolean("IgnoreSystemFiles", ignoreSystemFiles);
        prefs.putBoolean("IgnoreHiddenFiles", ignoreHiddenFiles);
        prefs.putBoolean("IgnoreAliases", ignoreAliases);
        prefs.putInt("FilterScope", filterScope);
        prefs.putInt("FilterType", filterType);        
        String filterText = getFilterText();        
        // setFilterText accepts null, and Preferences.put rejects a null value, so the key is
        // skipped in that case.
        if (filterText != null) {
            prefs.put("FilterText", filterText);
        }
        prefs.putBoolean("FilterWithRegularExpressions", filterWithRegularExpressions);
        prefs.putBoolean("FilterNameOnly", filterNameOnly);
        prefs.putInt("SizeFilterType", filterSizeType);
        prefs.putLong("FilterSize1", filterSize1);
        prefs.putLong("FilterSize2", filterSize2);
        prefs.putInt("TimeFilterType", filterTimeType);
        prefs.putLong("FilterTime1", filterTime1.getTime());
        prefs.putLong("FilterTime2", filterTime2.getTime());
    }
    
    public void loadPreferences(Preferences prefs) {
        ignoreSystemFiles = prefs.getBoolean("IgnoreSystemFiles", ignoreSystemFiles);
        ignoreHiddenFiles = prefs.getBoolean("IgnoreHiddenFiles", ignoreHiddenFiles);
        ignoreAliases = prefs.getBoolean("IgnoreAliases", ignoreAliases);
        // The regex flag, scope and type fall back to fixed defaults rather than current values,
        // and the flag is restored before the text so the text compiles in the right mode.
        filterWithRegularExpressions = prefs.getBoolean("FilterWithRegularExpressions", false);
        filterScope = prefs.getInt("FilterScope", FILTER_FILES_ONLY);
        filterType = prefs.getInt("FilterType", EXCLUDE_MATCHING_FILES);
        filterNameOnly = prefs.getBoolean("FilterNameOnly", filterNameOnly);        
        try {
            // A stored pattern that no longer compiles is replaced by empty text, which disables
            // name matching instead of failing the load.
            setFilterText(prefs.get("FilterText", ""));
        } catch (PatternSyntaxException pse) {
            //Pattern in prefs is not proper. Ignore.
            setFilterText("");
        }
        filterSizeType = prefs.getInt("SizeFilterType", filterSizeType);
        filterSize1 = prefs.getLong("FilterSize1", filterSize1);
        filterSize2 = prefs.getLong("FilterSize2", filterSize2);
        filterTimeType = prefs.getInt("TimeFilterType", filterTimeType);
        // The held Date objects are updated in place rather than replaced.
        filterTime1.setTime(prefs.getLong("FilterTime1", filterTime1.getTime()));
        filterTime2.setTime(prefs.getLong("FilterTime2", filterTime2.getTime()));
    }
    
    /**
     * Describes the size filter for display; a type outside the known constants yields an empty
     * string.
     */
    public String getSizeFilterInformation() {
        StringBuffer buffer = new StringBuffer();
        
        if (filterSizeType == FILTER_BY_SIZE_NONE) {
            buffer.append("No size filters were applied.");
        } else if(filterSizeType==FILTER_BY_SIZE_LESS_THAN) {
            buffer.append("Only files less than "+StringUtils.formatBytes(filterSize1)+" were included.");
        } else if(filterSizeType==FILTER_BY_SIZE_LESS_THAN_OR_EQUAL) {
            buffer.append("Only files less than or equal to "+StringUtils.formatBytes(filterSize1)+" were included.");
        } else if(filterSizeType==FILTER_BY_SIZE_BETWEEN) {
            buffer.append("Only files between "+StringUtils.formatBytes(filterSize1)+" and "+
                StringUtils.formatBytes(filterSize2)+" were included.");
        } else if(filterSizeType==FILTER_BY_SIZE_GREATER_THAN) {
            buffer.append("Only files greater than "+StringUtils.formatBytes(filterSize1)+" were included.");
        } else if(filterSizeType==FILTER_BY_SIZE_GREATER_THAN_OR_EQUAL) {
            buffer.append("Only files greater than or equal to "+StringUtils.formatBytes(filterSize1)+" were included.");
        }
        
        return buffer.toString();
    }

    /**
     * Uses Date.toString, so the wording depends on the default time zone; an unknown type yields
     * an empty string.
     */
    public String getTimeFilterInformation() {
        StringBuffer buffer = new StringBuffer();
        
        if (filterTimeType == FILTER_BY_TIME_NONE) {
            buffer.append("No time filters were applied.");
        } else if (filterTimeType==FILTER_BY_TIME_EARLIER_THAN) {
            buffer.append("Only files earlier than "+filterTime1.toString()+" were included.");
        } else if(filterTimeType==FILTER_BY_TIME_EARLIER_THAN_OR_EQUAL) {
            buffer.append("Only files earlier than or equal to "+filterTime1.toString()+" were included.");
        } else if(filterTimeType==FILTER_BY_TIME_BETWEEN) {
            buffer.append("Only files between "+filterTime1.toString()+" and "+
                filterTime2.toString()+" were included.");
        } else if(filterTimeType==FILTER_BY_TIME_LATER_THAN) {
            buffer.append("Only files later than "+filterTime1.toString()+" were included.");
        } else if(filterTimeType==FILTER_BY_TIME_LATER_THAN_OR_EQUAL) {
            buffer.append("Only files later than or equal to "+filterTime1.toString()+" were included.");
        }
        
        return buffer.toString();
    }

    /**
     * Writes every field as a string under the same key names used by savePreferences.
     */
    public void updateProperties(Properties props) {
        props.setProperty("IgnoreSystemFiles",Boolean.toString(ignoreSystemFiles));
        props.setProperty("IgnoreHiddenFiles",Boolean.toString(ignoreHiddenFiles));
        props.setProperty("IgnoreAliases", Boolean.toString(ignoreAliases));
        props.setProperty("FilterScope", Integer.toString(filterScope));
        props.setProperty("FilterType", Integer.toString(filterType));
        props.setProperty("FilterText", getFilterText());
        props.setProperty("FilterWithRegularExpressions", Boolean.toString(filterWithRegularExpressions));
        props.setProperty("FilterNameOnly", Boolean.toString(filterNameOnly));
        props.setProperty("SizeFilterType", Integer.toString(filterSizeType));
        props.setProperty("FilterSize1", Long.toString(filterSize1));
        props.setProperty("FilterSize2", Long.toString(filterSize2));
        props.setProperty("TimeFilterType", Integer.toString(filterTimeType));
        props.setProperty("FilterTime1", Long.toString(filterTime1.getTime()));
        props.setProperty("FilterTime2", Long.toString(filterTime2.getTime()));
    }
    
    /**
     * Each key missing from props keeps the current value. A malformed number throws
     * NumberFormatException partway through, and fields assigned before it keep their new values.
     */
    public void updateFromProperties(Properties props) {
        ignoreSystemFiles = Boolean.valueOf(props.getProperty("IgnoreSystemFiles",Boolean.toString(ignoreSystemFiles))).booleanValue();
        ignoreHiddenFiles = Boolean.valueOf(props.getProperty("IgnoreHiddenFiles",Boolean.toString(ignoreHiddenFiles))).booleanValue();        
        ignoreAliases = Boolean.valueOf(props.getProperty("IgnoreAliases",Boolean.toString(ignoreAliases))).booleanValue();
        filterScope = Integer.parseInt(props.getProperty("FilterScope",Integer.toString(filterScope)));
        filterType = Integer.parseInt(props.getProperty("FilterType",Integer.toString(filterType)));
        
        filterWithRegularExpressions = Boolean.valueOf(props.getProperty("FilterWithRegularExpressions",Boolean.toString(filterWithRegularExpressions))).booleanValue();
        // The flag is read first so this text compiles in the stored mode, and a missing key
        // clears the patterns rather than keeping the current text.
        setFilterText(props.getProperty("FilterText",""));
        
        filterNameOnly = Boolean.valueOf(props.getProperty("FilterNameOnly",Boolean.toString(filterNameOnly))).booleanValue();
        filterSizeType = Integer.parseInt(props.getProperty("SizeFilterType",Integer.toString(filterSizeType)));
        filterSize1 = Long.parseLong( props.getProperty("FilterSize1",Long.toString(filterSize1)) );
        filterSize2 = Long.parseLong( props.getProperty("FilterSize2",Long.toString(filterSize2)) );
        filterTimeType = Integer.parseInt(props.getProperty("TimeFilterType",Integer.toString(filterTimeType)));
        filterTime1.setTime( Long.parseLong( props.getProperty("FilterTime1",Long.toString(filterTime1.getTime())) ) );
        filterTime2.setTime( Long.parseLong( props.getProperty("FilterTime2",Long.toString(filterTime2.getTime())) ) );
    }
}
