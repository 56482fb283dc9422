package io.mpos.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lines of text shown to the merchant for the state of a process.
 */
public final class DisplayTextFormatter {

    private DisplayTextFormatter() {
    }

    /**
     * The lines of a text, split at line breaks.
     */
    public static String[] toLines(String text) {
        return text.split("\n");
    }

    /**
     * The lines of the text followed by the extra lines (which may be null).
     */
    public static String[] combine(String text, String[] extraLines) {
        List<String> lines = new ArrayList<>(Arrays.asList(toLines(text)));
        if (extraLines != null) {
            lines.addAll(Arrays.asList(extraLines));
        }
        return lines.toArray(new String[0]);
    }

    /**
     * The lines trimmed, null lines as empty ones, and fitted to the two lines of process
     * information: lines after the first are joined into the second.
     */
    public static String[] format(String[] lines) {
        List<String> trimmed = new ArrayList<>();
        for (String line : lines) {
            trimmed.add(line == null ? "" : line.trim());
        }
        if (trimmed.size() <= 2) {
            return trimmed.toArray(new String[0]);
        }
        StringBuilder second = new StringBuilder();
        for (String line : trimmed.subList(1, trimmed.size())) {
            if (!line.isEmpty()) {
                second.append(second.length() == 0 ? "" : " ").append(line);
            }
        }
        return new String[]{trimmed.get(0), second.toString()};
    }
}
