package com.ge.dsp.security.context;

import java.security.Principal;

/**
 * Stand-in for the service platform, which cannot be had: who makes the current request.
 */
public class DSPSecurityContext {
    private final Principal userPrincipal;
    private final SubjectList subjects;

    public DSPSecurityContext(Principal userPrincipal, SubjectList subjects) {
        this.userPrincipal = userPrincipal;
        this.subjects = subjects;
    }

    public SubjectList getSubjects() {
        return subjects;
    }

    public Principal getUserPrincipal() {
        return userPrincipal;
    }
}
