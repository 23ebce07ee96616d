package com.ge.ams.common.service;

/**
 * Stand-in for the maker's common library, which cannot be had: a logger that hands on to SLF4J.
 */
public class Logger {
    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void debug(String message, Object... arguments) {
        delegate.debug(message, arguments);
    }

    public void info(String message) {
        delegate.info(message);
    }
}
