package com.ge.ams.common.service;

/**
 * Stand-in for the maker's common library, which cannot be had: hands out loggers backed by SLF4J.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
