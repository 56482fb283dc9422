package com.td.taxi;

import java.util.Locale;

/**
 * Utility class to extract values from weakly formatted XML content
 */
public class TagExtractor {
    private int start = 0;
    private int end = 0;
    private String content = "";
    private String source = "";
    private String lowerSource = "";

    private String lowerTag = "";

    /**
     * @param html XML or HTML source string
     * @param tag Name of element, for instance "h3"
     * @return End index of extracted element, or 0 if it was not found
     */
    public int extract(String html, String tag) {
        // Only the bare form <tag> without attributes matches, paired with the first end tag even
        // when tags are nested. Example: "<H3>Hi</H3>" with "h3" gives content "Hi", start 4,
        // return 11.
        int found = 0;
        source = html;
        // Locale.US keeps lowercasing independent of the device locale.
        lowerSource = source.toLowerCase(Locale.US);
        lowerTag = tag.toLowerCase(Locale.US);
        final String startTag = "<" + lowerTag + ">";
        final String endTag = "</" + lowerTag + ">";

        int firstPos = lowerSource.indexOf(startTag);
        int lastPos = lowerSource.indexOf(endTag);
        if (firstPos>=0 && lastPos>=0) {
            firstPos += startTag.length();
            // An end tag before or right at the content start counts as not found. Empty content
            // returns 0, and fields keep their previous values.
            if (lastPos>firstPos && lastPos<lowerSource.length()) {
                setContent(source.substring(firstPos, lastPos));
                setStart(firstPos);
                found = lastPos + endTag.length();
                setEnd(found);
            }
        }
        return found;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getLowerSource() {
        return lowerSource;
    }

    public void setLowerSource(String lowerSource) {
        this.lowerSource = lowerSource;
    }

    public String getLowerTag() {
        return lowerTag;
    }

    public void setLowerTag(String lowerTag) {
        this.lowerTag = lowerTag;
    }
}
