/*
 * Static helpers of three sorts. Some do string and builder concatenation, and a few of these also
 * store the result in a security Provider or through Logger.putString. Others convert integer
 * codes to names for logs, each returning the string "null" for an unknown code. The rest convert
 * view state: visibility maps to codes 2 (visible), 3 (gone) and 4 (invisible), and an operation
 * code is applied to a view. toStateFromVisibility, getEffectiveVisibility, getStateName and
 * applyVisibilityChange share one numbering, so changing it in one place means changing it in all
 * of them.
 */
package app.asr;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

import java.security.Provider;

/**
 * Shared string and view state helpers.
 */
public final class UiStateHelper {

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    /**
     * Null arguments become the text "null" through string concatenation, so concat(null, "x")
     * gives "nullx".
     */
    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * For example, buildString("id=", 3, ";") holds "id=3;".
     */
    public static StringBuilder buildString(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildString3(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * Both pairs go into the provider in order, so a repeated key ends with valB. The returned
     * builder is a new empty one and does not hold the values.
     */
    public static StringBuilder putTwoPairs(Provider provider, String keyA, String valA, String keyB,
                                            String valB) {
        provider.put(keyA, valA);
        provider.put(keyB, valB);
        return new StringBuilder();
    }

    /**
     * The stored value is the builder's whole content, including anything appended before this
     * call. For example, a builder holding "a" with key "b" and val "c" stores "abc", and the
     * builder keeps that text afterwards.
     */
    public static void appendAndPut(StringBuilder sb, String key, String val, Provider provider,
                                    String providerKey) {
        sb.append(key);
        sb.append(val);
        provider.put(providerKey, sb.toString());
    }

    /**
     * The parameter named key is part of the stored value; cacheKey is the storage key.
     */
    public static void putConcat(String key, String suffix, String cacheKey) {
        Logger.putString(cacheKey, key + suffix);
    }

    public static void appendThree(StringBuilder sb, String part1, char sep, String part2) {
        sb.append(part1);
        sb.append(sep);
        sb.append(part2);
    }

    /**
     * Returns the whole builder, so any earlier text in sb is part of the result.
     */
    public static String appendLayoutInfo(RecyclerView view, StringBuilder sb) {
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return sb.toString();
    }

    /**
     * Convert operation enum to string.
     * @param operation Operation type.
     * @return Corresponding string detail
     */
    public static String getOperationName(int operation) {
        // Codes start at 1, so 0 and anything above 3 give "null".
        if (operation == 1) {
            return "NONE";
        } else if (operation == 2) {
            return "ADDING";
        } else {
            return operation == 3 ? "REMOVING" : "null";
        }
    }

    /**
     * Convert a view state to its name.
     * @param state View state
     * @return State in string format
     */
    public static String getStateName(int state) {
        if (state == 1) {
            return "REMOVED";
        } else if (state == 2) {
            return "VISIBLE";
        } else if (state == 3) {
            return "GONE";
        } else {
            return state == 4 ? "INVISIBLE" : "null";
        }
    }

    /**
     * Convert view visibility to state enum.
     * @param visibility One of VISIBLE, INVISIBLE and GONE
     * @return View state in integer format
     */
    public static int toStateFromVisibility(int visibility) {
        // Any other visibility throws. For example, 5 gives the message "Unknown visibility 5".
        if (visibility != View.VISIBLE) {
            if (visibility != View.INVISIBLE) {
                if (visibility == View.GONE) {
                    return 3;
                } else {
                    throw new IllegalArgumentException(concatInt("Unknown visibility ", visibility));
                }
            } else {
                return 4;
            }
        } else {
            return 2;
        }
    }

    /**
     * Resolve the state of a view, treating a fully transparent visible view as invisible.
     * @param view Target view
     * @return View state in integer format
     */
    public static int getEffectiveVisibility(View view) {
        // Only an alpha of exactly 0 on a visible view counts as 4 (invisible). Alpha 0 on a GONE
        // view still gives 3, and a partial alpha such as 0.5 keeps 2.
        return view.getAlpha() == 0.0F && view.getVisibility() == View.VISIBLE ? 4 : UiStateHelper.toStateFromVisibility(view.getVisibility());
    }

    /**
     * Apply the given state to the view: remove it from its parent or change its visibility.
     * @param operation State enum, must not be 0
     * @param view Target view to apply state
     */
    public static final void applyVisibilityChange(int operation, View view) {
        // Operation 0 ends in throw null, which raises a NullPointerException. Codes above 4
        // return without changing the view.
        if (operation == 0) {
            throw null;
        } else {
            // After the shift, 0 (operation 1) removes the view from its parent, and 1, 2 and 3
            // set VISIBLE, GONE and INVISIBLE.
            int i = operation - 1;
            if (i != 0) {
                int visibility;
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            return;
                        }

                        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                        }

                        visibility = View.INVISIBLE;
                    } else {
                        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                        }

                        visibility = View.GONE;
                    }
                } else {
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                    }

                    visibility = View.VISIBLE;
                }

                view.setVisibility(visibility);
            } else {
                ViewGroup parent = (ViewGroup) view.getParent();
                // A view that has no parent is left as it is.
                if (parent != null) {
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parent);
                    }

                    parent.removeView(view);
                }

            }
        }
    }

    /**
     * Whether the state is 4 or 5.
     * @param effectiveState State enum, must be between 1 and 5
     * @return True for states 4 and 5
     */
    public static boolean isDoneState(int effectiveState) {
        // Any code outside 1 to 5, including 0, ends in throw null, which raises a
        // NullPointerException.
        if (effectiveState == 1) {
            return false;
        } else if (effectiveState == 2) {
            return false;
        } else if (effectiveState == 3) {
            return false;
        } else if (effectiveState == 4) {
            return true;
        } else if (effectiveState == 5) {
            return true;
        } else {
            throw null;
        }
    }

    // Throws ClassCastException for any non-null value
    public static void checkNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static String getColumnTypeName(int type) {
        // Codes run from 1 to 17, so both 0 and 18 map to "null".
        if (type == 1) {
            return "STRING";
        } else if (type == 2) {
            return "LONG_STRING";
        } else if (type == 3) {
            return "DATE";
        } else if (type == 4) {
            return "BOOLEAN";
        } else if (type == 5) {
            return "CHAR";
        } else if (type == 6) {
            return "BYTE";
        } else if (type == 7) {
            return "BYTE_ARRAY";
        } else if (type == 8) {
            return "SHORT";
        } else if (type == 9) {
            return "INTEGER";
        } else if (type == 10) {
            return "LONG";
        } else if (type == 11) {
            return "FLOAT";
        } else if (type == 12) {
            return "DOUBLE";
        } else if (type == 13) {
            return "SERIALIZABLE";
        } else if (type == 14) {
            return "BLOB";
        } else if (type == 15) {
            return "BIG_DECIMAL";
        } else if (type == 16) {
            return "OTHER";
        } else {
            return type == 17 ? "UNKNOWN" : "null";
        }
    }

    public static String getConstraintName(int constraint) {
        // Codes run from 1 to 8, and anything else gives "null".
        if (constraint == 1) {
            return "UNKNOWN";
        } else if (constraint == 2) {
            return "HORIZONTAL_DIMENSION";
        } else if (constraint == 3) {
            return "VERTICAL_DIMENSION";
        } else if (constraint == 4) {
            return "LEFT";
        } else if (constraint == 5) {
            return "RIGHT";
        } else if (constraint == 6) {
            return "TOP";
        } else if (constraint == 7) {
            return "BOTTOM";
        } else {
            return constraint == 8 ? "BASELINE" : "null";
        }
    }

    public static String getLoaderStepName(int step) {
        // Code 1 here and in getDataFetchStageName both give "INITIALIZE", so the name alone does
        // not show which set the code came from.
        if (step == 1) {
            return "INITIALIZE";
        } else if (step == 2) {
            return "SWITCH_TO_SOURCE_SERVICE";
        } else {
            return step == 3 ? "DECODE_DATA" : "null";
        }
    }

    public static String getDataFetchStageName(int stage) {
        // Codes run from 1 to 6, and anything else gives "null".
        if (stage == 1) {
            return "INITIALIZE";
        } else if (stage == 2) {
            return "RESOURCE_CACHE";
        } else if (stage == 3) {
            return "DATA_CACHE";
        } else if (stage == 4) {
            return "SOURCE";
        } else if (stage == 5) {
            return "ENCODE";
        } else {
            return stage == 6 ? "FINISHED" : "null";
        }
    }

}
