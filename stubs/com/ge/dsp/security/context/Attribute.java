package com.ge.dsp.security.context;

import java.util.List;

/**
 * Stand-in for the service platform, which cannot be had: one named attribute of a subject.
 */
public class Attribute {
    private final String identifier;
    private final List<Object> values;

    public Attribute(String identifier, List<Object> values) {
        this.identifier = identifier;
        this.values = values;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Object> getValues() {
        return values;
    }
}
