package com.ge.ams.common.util;

import java.util.UUID;

/**
 * Stand-in for the maker's common library, which cannot be had: unique ids for error bodies.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
