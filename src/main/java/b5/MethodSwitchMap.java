/*
 * Builds a table indexed by GeneratedMessageLite.MethodToInvoke ordinal that gives each of the
 * seven listed operations a case number from 1 to 7, in listed order.
 */
package b5;

import com.google.protobuf.GeneratedMessageLite;

/** Switch map of the XtcAsr$* lite messages' dynamicMethod: MethodToInvoke ordinal to case 1-7. */
public final class MethodSwitchMap {
    /**
     * Sized by the enum's constant count, so every ordinal is a valid index.
     */
    public static final int[] methodToInvoke = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        GeneratedMessageLite.MethodToInvoke[] order = {
                GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE,
                GeneratedMessageLite.MethodToInvoke.NEW_BUILDER,
                GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO,
                GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE,
                GeneratedMessageLite.MethodToInvoke.GET_PARSER,
                GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED,
                GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED};
        for (int i = 0; i < order.length; i++) {
            // Numbering starts at 1 and any constant not in the list keeps the default 0; for
            // example, GET_PARSER, fifth in the list, gets case 5.
            methodToInvoke[order[i].ordinal()] = i + 1;
        }
    }

    private MethodSwitchMap() {
    }
}
