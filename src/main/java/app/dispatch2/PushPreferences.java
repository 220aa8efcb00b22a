package app.dispatch2;

import static app.dispatch2.SdkLogger.LOG;
import static app.dispatch2.SdkLogger.classTag;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All entries live in the "AST_SDK" preferences file, opened with mode 0, which is MODE_PRIVATE.
 */
public class PushPreferences {
  // -------------------------------------------------------------------------
  // Constants
  // -------------------------------------------------------------------------
  private static final String TAG = classTag(PushPreferences.class);

  // -------------------------------------------------------------------------
  // Public Constants
  // -------------------------------------------------------------------------
  public static final String LOCAL_PUSH_ID_KEY = "LOCAL_PUSH_ID";

  public static final String SSMS_PUSH_ID_KEY = "SSMS_PUSH_ID";

  // -------------------------------------------------------------------------
  // Private Constants
  // -------------------------------------------------------------------------
  private static final String PREFS_NAME = "AST_SDK";

  // -------------------------------------------------------------------------
  // Public Methods
  // -------------------------------------------------------------------------
  /**
   * Checks if the theKey is available within the thePrefName preferences instance and if this (same)
   * value does exists within the thePrefEntryToCompare preferences.
   * 
   * @param theContext
   *            Context of current application
   * @param theKeyFromPrefEntryToBeCompared
   *            Preferences entry to be check if it is available and up to date
   * @param thePrefEntryToCompare
   *            Preferences entry to compare the first one with
   * @return Flag indicating if the value/key is available and up-to-date (i.e. equals) to theKey from theCompareToKey
   */
  public static boolean isKeyUpToDate(Context theContext, String theKeyFromPrefEntryToBeCompared,
      String thePrefEntryToCompare) {
    try {
      // The two fallbacks differ, so a missing comparison entry makes the values unequal. With the
      // key stored as "abc" and the compare entry absent, "abc" is compared with "EQUALS_TO_KEY"
      // and the result is false.
      final String KEY = "KEY";
      final String EQUALS_TO_KEY = "EQUALS_TO_KEY";

      LOG.begin(TAG).writeString("-> isKeyAvailableAndUpToDate(").writeText(theKeyFromPrefEntryToBeCompared)
          .writeString(")").end();

      // read preferences
      SharedPreferences preferences = theContext.getSharedPreferences(PREFS_NAME, 0);

      // An absent first key returns false before either fallback is used.
      boolean isKeyAvailable = preferences.contains(theKeyFromPrefEntryToBeCompared);
      if (!isKeyAvailable) {
        LOG.begin(TAG).writeString("<- isKeyAvailableAndUpToDate(false) key is not available").end();
        return false;
      }

      // A non-string value under either key throws ClassCastException, which the catch turns into
      // false.
      String keyValue = preferences.getString(theKeyFromPrefEntryToBeCompared, KEY);
      String keyValueToCompare = preferences.getString(thePrefEntryToCompare, EQUALS_TO_KEY);
      boolean keysAreEquals = keyValue.equals(keyValueToCompare);
      if (keysAreEquals) {
        LOG.begin(TAG).writeString("<- isKeyAvailableAndUpToDate(true)").end();
        return true;
      } else {
        LOG.begin(TAG).writeString("<- isKeyAvailableAndUpToDate(false) values not equals").end();
        return false;
      }
    } catch (Exception e) {
      // Any exception, including a null context, ends in false.
      LOG.begin(TAG).writeString("<- isKeyAvailableAndUpToDate(").writeThrowable(e).writeString(")").end();
    }
    return false;
  }

  /**
   * Save a value to a preferences storage.
   * 
   * @param theContext
   *            Context for the preferences
   * @param theKey
   *            Key of the preference entry
   * @param theValue
   *            Value to be saved
   */
  public static void saveStringValue(Context theContext, String theKey, String theValue) {
    try {
      LOG.begin(TAG).writeString("-> saveStringValue(").writeText(theKey).writeString(", ").writeText(theValue)
          .writeString(")").end();
      SharedPreferences preferences = theContext.getSharedPreferences(PREFS_NAME, 0);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(theKey, theValue);
        // commit() writes synchronously, and its success result is ignored.
        editor.commit();
      }

      LOG.begin(TAG).writeString("<- saveStringValue()").end();
    } catch (Exception e) {
      LOG.begin(TAG).writeString("<- saveStringValue(").writeThrowable(e).writeString(")").end();
    }
  }
}
