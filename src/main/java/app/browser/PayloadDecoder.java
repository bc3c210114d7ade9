package app.browser;

/**
 * Second stage of the hidden strings. It decodes nothing: a value comes back as it is.
 */
public final class PayloadDecoder {
    private PayloadDecoder() {
    }

    public static String decodePayloadB(String value) {
        return value;
    }
}
