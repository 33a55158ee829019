package util.validator;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Validates IPv4 addresses in dotted-decimal notation.
 */
public final class IpValidator
	implements Serializable {

  public static final IpValidator DEFAULT = new IpValidator();


  public final PatternSet validator = new PatternSet();

  /**
   * <p>
   * Validate an IP4 address. Returns <code>true</code> if valid.
   * </p>
   *
   * @param ipAddress IP address in the form #.#.#.#
   * @return true if the IP address matches the pattern
   */
  public final boolean isValidIp(String ipAddress) {
	// Stays null for null input or when no pattern matches, which means the address is invalid.
	String[] groups = null;
	if (ipAddress != null) {
	  // groups of the first pattern matching the whole input
	  for (Pattern pattern : validator.patterns) {
		Matcher matcher = pattern.matcher(ipAddress);
		if (matcher.matches()) {
		  groups = new String[matcher.groupCount()];
		  for (int i = 0; i < groups.length; i++) {
			groups[i] = matcher.group(i + 1);
		  }
		  break;
		}
	  }
	}
	if (groups == null) {
	  return false;
	}

	// each group: [0 ~ 255], no leading zero
	for (String str : groups) {
	  if (str == null || str.length() == 0) {
		return false;
	  }
	  try {
		// The regex allows at most three ASCII digits, so this never overflows; 999 parses and
		// fails the 255 check.
		int iParam = Integer.parseInt(str);
		if (iParam > 255) {
		  return false;
		}
	  } catch (NumberFormatException e) {
		return false;
	  }
	  if (str.length() > 1 && str.startsWith("0")) {
		return false;
	  }
	}
	return true;
  }

}
