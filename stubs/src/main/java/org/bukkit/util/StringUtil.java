// Stand-in for the Bukkit API, not the real one: string helpers for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    /** Adds to {@code matches} every original that starts with {@code token}, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T matches) {
        for (String original : originals) {
            if (original.regionMatches(true, 0, token, 0, token.length())) {
                matches.add(original);
            }
        }
        return matches;
    }
}
