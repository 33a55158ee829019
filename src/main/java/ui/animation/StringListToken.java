/*
 * Gson type token that captures List<String> for generic deserialization.
 */
package ui.animation;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListToken
	extends TypeToken<List<String>> {

}
