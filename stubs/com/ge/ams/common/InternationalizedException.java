package com.ge.ams.common;

/**
 * Stand-in for the maker's common library, which cannot be had: an error that carries its own
 * HTTP status, message and error details, for the service to turn into a JSON error body.
 */
public class InternationalizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int status;
    private final Message errorMessage;
    private final Object errors;

    public InternationalizedException(int status, Message errorMessage, Object errors) {
        super(errorMessage.toString());
        this.status = status;
        this.errorMessage = errorMessage;
        this.errors = errors;
    }

    public int getStatus() {
        return status;
    }

    public Message getErrorMessage() {
        return errorMessage;
    }

    public Object getErrors() {
        return errors;
    }

    /** The stand-in's errors never come from another system, so they carry no external id. */
    public String getExternalErrorId() {
        return null;
    }
}
