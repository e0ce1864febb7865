package app.util;

/**
 * Starts a builder with a fixed prefix, such as a store link that a package name completes.
 */
public final class UrlPrefixer {

    private UrlPrefixer() {
    }

    public static StringBuilder builderOf(String prefix) {
        return new StringBuilder(prefix);
    }
}
