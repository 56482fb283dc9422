package io.mpos.shared.localization;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Texts of prompts and errors, centered for the line width of a display. The SDK has them in English only.
 */
public final class LocalizationServer {

    public static final Locale FALLBACK_DEFAULT = Locale.ENGLISH;

    private static final LocalizationServer INSTANCE = new LocalizationServer();

    public static LocalizationServer getInstance() {
        return INSTANCE;
    }

    /**
     * The language of the locale, or {@link #FALLBACK_DEFAULT} for none.
     */
    public static Locale checkAndAssignLocaleWithFallbackToLanguage(Locale locale) {
        if (locale == null || locale.getLanguage().isEmpty()) {
            return FALLBACK_DEFAULT;
        }
        return new Locale(locale.getLanguage());
    }

    /**
     * The locale as the backend expects it, e.g. "en" or "de_AT".
     */
    public static String getInApiFormat(Locale locale) {
        return locale.toString();
    }

    /**
     * The text of the prompt, with the arguments filled in, as lines centered to the line width.
     */
    public String[] getCenteredLocalizationArray(Locale locale, int lineWidth, LocalizationPrompt prompt, String... arguments) {
        String text = arguments.length == 0 ? prompt.getKey() : String.format(prompt.getKey(), (Object[]) arguments);
        return center(text, lineWidth);
    }

    /**
     * The text of the error with the given {@link io.mpos.errors.ErrorType} key, as centered lines.
     */
    public String[] getCenteredLocalizationError(Locale locale, int lineWidth, String errorKey) {
        return center(errorKey.replaceAll("([a-z])([A-Z])", "$1 $2"), lineWidth);
    }

    private static String[] center(String text, int lineWidth) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            int padding = (lineWidth - line.length()) / 2;
            StringBuilder centered = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                centered.append(' ');
            }
            lines.add(centered.append(line).toString());
        }
        return lines.toArray(new String[0]);
    }
}
