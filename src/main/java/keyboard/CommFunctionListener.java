package keyboard;

/**
 * The keyboard's common functions, shared by the bottom bar and every keyboard view
 * (switch back, panels, space, send, close). XtcIme holds the one implementation.
 */
public interface CommFunctionListener {

    /** Back to the previous input mode. */
    void switchBack();

    /** Opens the input-mode panel. */
    void showModePanel();

    /** Opens the function panel. */
    void showFunctionPanel();

    /** Space. */
    void inputSpace();

    /** Send. */
    void send();

    /** Clears the field and hides the keyboard (or sends in comm mode). */
    void close();
}
