/*
 * A single no-argument hook; no detail about the failure is passed.
 */
package app.ime.serve;

/** Told when an AI translation fails (AiTranslateSubscriber). */
public interface TranslateCallback {
    void onFailure();
}
