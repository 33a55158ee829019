package util.validator;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Holds the compiled regular expression for dotted IPv4 addresses.
 */
@SuppressWarnings("serial")
public final class PatternSet implements Serializable {

  public final Pattern[] patterns;

  /**
   * <p>Compiles a <i>case sensitive</i> pattern of four dot-separated
   * groups of one to three digits.</p>
   */
  public PatternSet() {
	String[] regex = {"^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$"};
	Pattern[] tempPattern = new Pattern[regex.length];
	for (int i = 0; i < regex.length; i++) {
	  // Every entry must be a non-empty expression; a blank one stops construction.
	  if (regex[i] == null || regex[i].length() == 0) {
		throw new IllegalArgumentException("Regular expression[" + i + "] is missing");
	  }
	  // Flag 0 keeps default matching, which is case sensitive.
	  tempPattern[i] = Pattern.compile(regex[i], 0);
	}
	this.patterns = tempPattern;
  }


  /**
   * Provide a String representation of this validator.
   *
   * @return A String representation of this validator
   */
  @Override
  public final String toString() {
	StringBuilder toStringBuffer = new StringBuilder();
	toStringBuffer.append("RegexValidator{");
	for (int i = 0; i < patterns.length; i++) {
	  if (i > 0) {
		toStringBuffer.append(",");
	  }
	  // Output lists the raw expressions, comma separated, inside "RegexValidator{...}".
	  toStringBuffer.append(patterns[i].pattern());
	}
	toStringBuffer.append("}");
	return toStringBuffer.toString();
  }

}
