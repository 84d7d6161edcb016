/*
 * Builds one colour set from a theme name and a dark flag. Unknown names fall back to "gold". Each
 * palette row holds eight colours: dark mode takes entries 0, 1 and 3 for background, surface and
 * accent, while light mode takes entry 2, white and entry 4. Entries 5 to 7 are used in both
 * modes. The subtle and strong accents are blends of the surface toward the accent.
 */
package app.ui;

import android.graphics.Color;

import java.util.Arrays;

/**
 * Colour palettes for the app's themes, in dark and light variants.
 */
public final class Theme {
    public static final String[] themeNames = {
        "gold", "emerald", "sapphire", "platinum", "ruby", "glass"
    };
    public final String name;
    public final boolean dark;
    public final int background;
    public final int surface;
    public final int textPrimary;
    public final int textSecondary;
    public final int accent;
    public final int accentSubtle;
    public final int accentStrong;
    public final int highlight;
    public final int highlightAlt;
    public final int shadow;

    public Theme(String name, boolean dark) {
        // The fallback runs before the lookup, so indexOf below never returns -1.
        if (!Arrays.asList(themeNames).contains(name)) name = "gold";
        this.name = name;
        this.dark = dark;
        // Row order must match themeNames, because a row is picked by the name's index.
        String[][] palettes = {
            {"#101216", "#1C2027", "#FAF7F0", "#EACB85", "#78541B", "#F9E5B4", "#E2BF70", "#35260D"},
            {"#0B1411", "#17251F", "#F2F8F4", "#72D5B0", "#176A50", "#B1EED6", "#70CDA8", "#092D22"},
            {"#0C1220", "#192337", "#F3F6FC", "#9CBEFF", "#2C539D", "#CBDCFF", "#96B7F4", "#152B52"},
            {"#11151B", "#202731", "#F4F6F9", "#D5DFED", "#4C5C72", "#EFF4FA", "#C1CEDF", "#1C2A3F"},
            {"#180F15", "#2A1C25", "#FCF3F6", "#F3A6BF", "#9A2D50", "#FFD5E3", "#EFA4BE", "#481429"},
            {"#101E32", "#1D3047", "#EDF5FF", "#A5D2FF", "#164D91", "#E1F3FF", "#A8CEEE", "#15304D"}
        };
        String[] palette = palettes[Arrays.asList(themeNames).indexOf(name)];
        background = Color.parseColor(dark ? palette[0] : palette[2]);
        surface = Color.parseColor(dark ? palette[1] : "#FFFFFF");
        textPrimary = Color.parseColor(dark ? "#F5F6F8" : "#202937");
        textSecondary = Color.parseColor(dark ? "#B8C0CC" : "#596579");
        accent = Color.parseColor(dark ? palette[3] : palette[4]);
        // For example, in dark mode each channel is 88% surface and 12% accent.
        accentSubtle = blend(surface, accent, dark ? 0.12f : 0.09f);
        accentStrong = blend(surface, accent, dark ? 0.25f : 0.20f);
        highlight = Color.parseColor(palette[5]);
        highlightAlt = Color.parseColor(palette[6]);
        shadow = Color.parseColor(palette[7]);
    }

    /**
     * Per-channel linear mix that returns an opaque colour, since Color.rgb sets full alpha. For
     * example, red 0 and 200 at amount 0.25 gives 50.
     */
    public static int blend(int first, int second, float amount) {
        return Color.rgb(
            Math.round((1 - amount) * Color.red(first) + amount * Color.red(second)),
            Math.round((1 - amount) * Color.green(first) + amount * Color.green(second)),
            Math.round((1 - amount) * Color.blue(first) + amount * Color.blue(second)));
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the top byte with alpha, which should be 0 to 255. For example, alpha 35 (0x23)
        // on 0xFF112233 gives 0x23112233.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
