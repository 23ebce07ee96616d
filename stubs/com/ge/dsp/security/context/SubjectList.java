package com.ge.dsp.security.context;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the service platform, which cannot be had: the subjects of a security context.
 */
public class SubjectList implements Iterable<Subject> {
    private final List<Subject> subjects;

    public SubjectList(List<Subject> subjects) {
        this.subjects = subjects;
    }

    @Override
    public Iterator<Subject> iterator() {
        return subjects.iterator();
    }
}
