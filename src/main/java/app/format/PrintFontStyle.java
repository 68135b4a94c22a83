/*
 * Four text styles, whose declaration order must not change.
 */
package app.format;

/**
 * The order matches Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC, since ThermalPrinter passes the
 * ordinal as a Typeface style.
 */
public enum PrintFontStyle {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC
}
