/*
 * A fixed, ordered list of Android permission names for the consent dialog.
 */
package ui.animation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The permissions the privacy consent dialog describes. The order matches the string array
 * permission_description, which holds one text per name.
 */
public final class PrivacyPermissions {
  /**
   * A mutable ArrayList in a public static field, so adding, removing or reordering entries breaks
   * the pairing with permission_description by index; e.g. names.get(2) is fine location,
   * described by item 2 of that array.
   */
  public static final ArrayList<String> names = new ArrayList<>(Arrays.asList(
      "android.permission.RECORD_AUDIO",
      "android.permission.CAMERA",
      "android.permission.ACCESS_FINE_LOCATION",
      "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.READ_CONTACTS",
      "android.permission.READ_PHONE_STATE",
      "android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.INTERNET",
      "android.permission.ACCESS_NETWORK_STATE",
      "android.permission.WAKE_LOCK"));

  /**
   * The class holds only the constant, so it is never instantiated.
   */
  private PrivacyPermissions() {
  }
}
