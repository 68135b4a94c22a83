/*
 * Holds the mutable settings one text page is rendered with. Every field is public and starts at a
 * plain default: size 24, no underline, no scaling or extra spacing, the DEFAULT font, NORMAL
 * style and start alignment, with no assets and no font path. Underline, scale, spacing, assets
 * and font path have getters only, so callers set them through the public fields.
 */
package app.format;

import android.content.res.AssetManager;
import android.text.Layout;

/**
 * How ThermalPrinter renders a text page. A font path (from the assets when they are set) is used
 * only with PrintFont.CUSTOM.
 */
public class PrintTextFormat {
    public int textSize = 24;
    public boolean underline = false;
    public float textScaleX = 1.0f;
    public float letterSpacing = 0.0f;
    public float lineSpacingMultiplier = 1.0f;
    public PrintFont font = PrintFont.DEFAULT;
    public PrintFontStyle style = PrintFontStyle.NORMAL;
    /**
     * ALIGN_NORMAL is the start side of the paragraph direction, which is the left for
     * left-to-right text.
     */
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    public AssetManager assets;
    public String fontPath;

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isUnderline() {
        return underline;
    }

    public float getTextScaleX() {
        return textScaleX;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public PrintFont getFont() {
        return font;
    }

    public void setFont(PrintFont font) {
        this.font = font;
    }

    public PrintFontStyle getStyle() {
        return style;
    }

    public void setStyle(PrintFontStyle style) {
        this.style = style;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public AssetManager getAssets() {
        return assets;
    }

    public String getFontPath() {
        return fontPath;
    }
}
