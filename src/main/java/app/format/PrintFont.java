/*
 * Six typefaces a text page may be set to render with.
 */
package app.format;

/**
 * The typefaces a text page can use. CUSTOM takes the font from PrintTextFormat's font path.
 */
public enum PrintFont {
    DEFAULT,
    DEFAULT_BOLD,
    MONOSPACE,
    SANS_SERIF,
    SERIF,
    CUSTOM
}
