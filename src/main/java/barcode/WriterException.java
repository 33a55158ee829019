package barcode;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("serial")
public final class WriterException extends Exception {

    public WriterException() {
    }

    /**
     * Only an UnsupportedEncodingException can be given as a cause.
     */
    public WriterException(UnsupportedEncodingException cause){
        super(cause);
    }

    public WriterException(String message) {
        super(message);
    }
}
