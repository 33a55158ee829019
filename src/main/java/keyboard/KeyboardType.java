package keyboard;

/**
 * TYPE_abc and TYPE_ABC are separate constants that differ only in case.
 */
public enum KeyboardType {
    TYPE_NUMBER,
    TYPE_SYMBOL,
    TYPE_abc,
    TYPE_ABC,
}
