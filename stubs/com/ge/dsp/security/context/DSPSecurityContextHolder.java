package com.ge.dsp.security.context;

/**
 * Stand-in for the service platform, which cannot be had: the security context of the request
 * that the current thread serves.
 */
public final class DSPSecurityContextHolder {
    private static final ThreadLocal<DSPSecurityContext> CONTEXT = new ThreadLocal<DSPSecurityContext>();

    private DSPSecurityContextHolder() {
    }

    public static DSPSecurityContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(DSPSecurityContext context) {
        CONTEXT.set(context);
    }
}
