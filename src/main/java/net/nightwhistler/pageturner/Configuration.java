/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one pair per reader
 * setting, each with its own key and a default that is returned while nothing is stored. Setters
 * write with apply, so a getter called right after sees the new value while the disk write
 * finishes in the background. The two enums are stored by constant name and read back with
 * valueOf, and the colour profile also decides the text and background colours the reader draws
 * with.
 */
package net.nightwhistler.pageturner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.fennodor.reader.KoboReadingSettings;

import net.nightwhistler.htmlspanner.FontFamily;

/**
 * The reader's settings, kept in the app's default SharedPreferences. KoboReadingSettings writes
 * them and the reading screen applies them when it comes back to the front.
 */
public class Configuration {

    /**
     * Stored by constant name under the horizontal and vertical animation keys; SLIDE is the
     * horizontal default.
     */
    public enum AnimationStyle {NONE, SLIDE, CURL}

    /**
     * Picks the pair of colours returned by getTextColor and getBackgroundColor; DAY is used while
     * nothing is stored.
     */
    public enum ColourProfile {DAY, SEPIA, NIGHT}

    /**
     * Each key addresses the app-wide default preferences, so renaming one leaves the old value
     * behind and the setting falls back to its default.
     */
    private static final String KEY_TEXT_SIZE = "reader_text_size";
    private static final String KEY_LINE_SPACING = "reader_line_spacing";
    private static final String KEY_FONT_FACE_RTL = "reader_font_face_rtl";
    private static final String KEY_FONT_FACE_LTR = "reader_font_face_ltr";
    private static final String KEY_COLOUR_PROFILE = "reader_colour_profile";
    private static final String KEY_BRIGHTNESS = "reader_brightness";
    private static final String KEY_BRIGHTNESS_AUTO = "reader_brightness_auto";
    private static final String KEY_SHOW_PAGE_NUM = "reader_show_page_numbers";
    private static final String KEY_VOLUME_NAV = "reader_volume_key_nav";
    private static final String KEY_SCROLL_SPEED = "reader_scroll_speed";
    private static final String KEY_H_ANIMATION = "reader_h_animation";
    private static final String KEY_V_ANIMATION = "reader_v_animation";
    private static final String KEY_PUBLIC_NOTES = "reader_public_notes_download";

    /**
     * The default preferences of the app, so every Configuration instance reads and writes the
     * same values; a size set through one instance is read by another.
     */
    private final SharedPreferences settings;

    public Configuration(Context context) {
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Text size in sp
    public int getTextSize() {
        return settings.getInt(KEY_TEXT_SIZE, 18);
    }

    public void setTextSize(int textSize) {
        // apply updates the in-memory value at once, so getTextSize returns the new size even
        // before it reaches disk.
        settings.edit().putInt(KEY_TEXT_SIZE, textSize).apply();
    }

    // Extra space between lines in pixels
    public int getLineSpacing() {
        return settings.getInt(KEY_LINE_SPACING, 8);
    }

    public void setLineSpace(int lineSpacing) {
        settings.edit().putInt(KEY_LINE_SPACING, lineSpacing).apply();
    }

    public FontFamily getDefaultFontFamily(boolean RTL) {
        // Right-to-left and left-to-right books keep separate font choices, each with its own
        // default name, so changing the font of one direction leaves the other untouched.
        String name = RTL ? settings.getString(KEY_FONT_FACE_RTL, KoboReadingSettings.FARSI_FONT_IRSERIF)
                : settings.getString(KEY_FONT_FACE_LTR, KoboReadingSettings.ENGLISH_FONT_SERIF);
        return new FontFamily(name);
    }

    public void putFontFace(boolean RTL, String fontName) {
        settings.edit().putString(RTL ? KEY_FONT_FACE_RTL : KEY_FONT_FACE_LTR, fontName).apply();
    }

    public ColourProfile getColourProfile() {
        // valueOf throws IllegalArgumentException when the stored string is not the name of a
        // constant, so a stored name must keep matching an enum constant.
        return ColourProfile.valueOf(settings.getString(KEY_COLOUR_PROFILE, ColourProfile.DAY.name()));
    }

    public void setColourProfile(ColourProfile profile) {
        settings.edit().putString(KEY_COLOUR_PROFILE, profile.name()).apply();
    }

    public int getTextColor() {
        // DAY, and any profile without its own case, falls to the default branch and gives black
        // text.
        switch (getColourProfile()) {
            case NIGHT:
                return Color.rgb(200, 200, 200);
            case SEPIA:
                return Color.rgb(91, 70, 50);
            default:
                return Color.BLACK;
        }
    }

    public int getBackgroundColor() {
        switch (getColourProfile()) {
            case NIGHT:
                return Color.BLACK;
            case SEPIA:
                // This background must stay paired with the SEPIA text colour in getTextColor so
                // the text keeps its contrast.
                return Color.rgb(244, 236, 216);
            default:
                return Color.WHITE;
        }
    }

    // Screen brightness from 0 to 100, used only when isBrightnessAuto is false
    public int getBrightNess() {
        // Defaults to 50, the middle of the range; ReadingFragment divides it by 100 to get the
        // window brightness.
        return settings.getInt(KEY_BRIGHTNESS, 50);
    }

    public void setBrightness(int brightness) {
        settings.edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public boolean isBrightnessAuto() {
        // Automatic brightness is on until the user turns it off, so a stored manual level has no
        // effect by default.
        return settings.getBoolean(KEY_BRIGHTNESS_AUTO, true);
    }

    public void setBrightnessAutoControl(boolean auto) {
        settings.edit().putBoolean(KEY_BRIGHTNESS_AUTO, auto).apply();
    }

    public boolean isShowPageNumbers() {
        return settings.getBoolean(KEY_SHOW_PAGE_NUM, true);
    }

    public void setShowPageNumbers(boolean show) {
        settings.edit().putBoolean(KEY_SHOW_PAGE_NUM, show).apply();
    }

    public boolean isVolumeKeyNavEnabled() {
        // Off by default, so volume keys keep their normal role; ReadingFragment.onVolumeKey reads
        // this on each key press.
        return settings.getBoolean(KEY_VOLUME_NAV, false);
    }

    public void setVolumeKeyNavEnabled(boolean enabled) {
        settings.edit().putBoolean(KEY_VOLUME_NAV, enabled).apply();
    }

    // Auto-scroll speed in seconds, at least 15
    public int getScrollSpeed() {
        // Defaults to 30 seconds while nothing is stored.
        return settings.getInt(KEY_SCROLL_SPEED, 30);
    }

    public void putScrollSpeed(int speed) {
        settings.edit().putInt(KEY_SCROLL_SPEED, speed).apply();
    }

    public AnimationStyle getHorizontalAnim() {
        // ReadingFragment skips its page slide only when this is NONE; the valueOf rule of
        // getColourProfile holds here too.
        return AnimationStyle.valueOf(settings.getString(KEY_H_ANIMATION, AnimationStyle.SLIDE.name()));
    }

    public void setHorizontalAnimation(AnimationStyle style) {
        settings.edit().putString(KEY_H_ANIMATION, style.name()).apply();
    }

    public void setVerticalAnimation(AnimationStyle style) {
        settings.edit().putString(KEY_V_ANIMATION, style.name()).apply();
    }

    // 0 = never, 1 = only on Wi-Fi, 2 = on all networks
    public int getPublicNotesDownload() {
        // Defaults to 1, downloading public notes only on Wi-Fi.
        return settings.getInt(KEY_PUBLIC_NOTES, 1);
    }

    public void setPublicNotesDownload(int mode) {
        settings.edit().putInt(KEY_PUBLIC_NOTES, mode).apply();
    }
}
