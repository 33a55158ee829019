/*
 * Immutable pair of an ASR error code and its user-facing message, with a toString that prints
 * both fields for logs.
 */
package asr.error;

/**
 * An ASR error: its code and the text shown to the user.
 */
public final class ErrorResult {
    public final int code;
    public final String message;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResult{code=" + code + ", message=" + message + "}";
    }
}
