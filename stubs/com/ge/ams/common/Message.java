package com.ge.ams.common;

/**
 * Stand-in for the maker's common library, which cannot be had: the error messages the service
 * answers with. Each text becomes the "message" of a JSON error body.
 */
public enum Message {
    BAD_REQUEST("Bad Request"),
    NOT_FOUND("Not Found"),
    REQUESTED_RANGE_NOT_SATISFIABLE("Requested Range Not Satisfiable"),
    INTERNAL_SERVER_ERROR("Internal Server Error");

    private final String text;

    Message(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
