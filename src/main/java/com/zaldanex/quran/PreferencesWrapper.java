/*
 * Reads and writes the app's settings in the default shared preferences of the given context, with
 * a fallback value for every key that has not been saved yet. Setters commit each value at once.
 * Getters return plain values or Typefaces built from font files in the assets folder.
 * loadDisplaySettings applies full screen, a portrait lock and a hidden title to an activity from
 * the same store, and must run before that activity sets its content view because it requests a
 * window feature.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class PreferencesWrapper {

  /**
   * Public and also returned by getPrefObj, so callers can read keys that have no getter here.
   */
  public SharedPreferences preferences;
  private Editor editor;
  private Context context;

  public PreferencesWrapper(Context mcontext) {
    context = mcontext;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public SharedPreferences getPrefObj() {
    return preferences;
  }

  public void setStringPref(String prefName, String prefValue) {
    // Each setter takes a fresh editor and commits it at once, so the value is stored before the
    // call returns; the editor field only holds the most recent one.
    editor = preferences.edit();
    editor.putString(prefName, prefValue);
    editor.commit();
  }

  public void setBooleanPref(String prefName, Boolean prefValue) {
    editor = preferences.edit();
    editor.putBoolean(prefName, prefValue);
    editor.commit();
  }

  public void setIntPref(String prefName, Integer prefValue) {
    editor = preferences.edit();
    editor.putInt(prefName, prefValue);
    editor.commit();
  }

  public String getTransColumn() {
    return preferences.getString("transColumn", "surahContentEnglish");
  }

  public String getDisplayMode() {
    return preferences.getString("displayMode", "arabic");
  }

  public String getOldDisplayMode() {
    return preferences.getString("oldDisplayMode", "arabic");
  }

  public Typeface getLatinFontType() {
    Typeface tf;
    String fontType =
        preferences.getString("surahFontTypeLatin", "english.ttf");
    // The saved name is a file under fonts/ in the assets, so the default gives fonts/english.ttf.
    tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType);
    return tf;
  }

  public Typeface getArabicFontType() {
    Typeface tf;
    String fontType =
        preferences.getString("surahFontTypeArabic", "medina.ttf");
    tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType);
    return tf;
  }

  public int getFontSize() {
    return preferences.getInt("surahFontSize", 16);
  }

  public String getTitleLang() {
    return preferences.getString("titleLang", "Arabic");
  }

  public Boolean getArabicSupport() {
    return preferences.getBoolean("arabicReshaber", false);
  }

  public Typeface getFontType(String lang) {
    Typeface tf;
    String fontType;

    // Only the exact string Arabic picks the Arabic font; any other value, such as arabic or
    // English, takes the Latin one, and lang must not be null.
    if (lang.equals("Arabic")) {
      fontType = preferences.getString("surahFontTypeArabic", "medina.ttf");
      tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType);
    } else {
      // The Latin default here is timeless.ttf, not the english.ttf of getLatinFontType, so while
      // the key is unset the two methods give different fonts.
      fontType =
          preferences.getString("surahFontTypeLatin", "timeless.ttf");
      tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType);
    }

    return tf;
  }

  public Boolean getWirelessDownload() {
    return preferences.getBoolean("wirelessDownloadOnly", true);
  }

  public Boolean getVowelsDisplay() {
    return preferences.getBoolean("prefVowelizationDisplay", true);
  }

  public Boolean getVowelsColor() {
    return preferences.getBoolean("prefVowelizationColor", false);
  }

  public String getVowelsColorType() {
    return preferences.getString("prefVowelizationColorType", "blue");
  }

  private void lockOreintation(Activity activity) {
    // The lock is on unless the user saved false; otherwise the activity's requested orientation
    // is left unchanged.
    boolean lockOreintation = preferences.getBoolean("lockOreintation", true);
    if (lockOreintation) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

  }

  private void notitificationSetting(Activity activity) {
    boolean notifState = preferences.getBoolean("hideNotification", true);
    if (notifState) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

  }

  private void hideWindowTitle(Activity activity) {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  public void loadDisplaySettings(Activity activity) {
    // Both settings default to true, so with nothing saved the activity goes full screen and
    // portrait.
    notitificationSetting(activity);
    lockOreintation(activity);
    hideWindowTitle(activity);
  }

}
