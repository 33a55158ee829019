/*
 * Holds the data the consent dialog shows for one package: its names, three links, a summary and
 * three permission lists.
 */
package privacy;

import java.util.List;

/** What the privacy consent dialog shows for one package. */
public final class PrivacyInfo {
  public String packageName;
  public String appName;
  public String privacyUrl;
  public String agreementUrl;
  public String disclaimerUrl;
  public String summary;
  /**
   * The three lists are kept as given; nothing here checks that required and optional entries
   * appear in allPermissions.
   */
  public List<String> allPermissions;
  public List<String> optionalPermissions;
  public List<String> requiredPermissions;

  @Override
  public String toString() {
    // Meant for logs; null fields appear as the text null.
    return "PrivacyInfo{packageName='" + packageName + "', appName='" + appName + "', privacyUrl='" + privacyUrl
        + "', agreementUrl='" + agreementUrl + "', disclaimerUrl='" + disclaimerUrl + "', summary='" + summary
        + "', allPermissions=" + allPermissions + ", optionalPermissions=" + optionalPermissions
        + ", requiredPermissions=" + requiredPermissions + '}';
  }
}
