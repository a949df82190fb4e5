package com.alritro.ads;

/** A failure while requesting or parsing ads; {@link #error} tells what went wrong. */
public final class AdException extends Exception {
    public final AdError error;

    /**
     * Errors raised without a given source are filed under the CORE source.
     */
    public AdException(int errorType, String msg) {
        this(AdError.ErrorSource.CORE, errorType, msg);
    }

    public AdException(String source, int code, String msg) {
        super(msg);
        this.error = new AdError(source, code, msg);
    }
}
