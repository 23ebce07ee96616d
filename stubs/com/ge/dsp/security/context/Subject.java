package com.ge.dsp.security.context;

import java.util.List;

/**
 * Stand-in for the service platform, which cannot be had: a subject and its attributes.
 */
public class Subject {
    private final List<Attribute> attributes;

    public Subject(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
