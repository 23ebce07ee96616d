package com.ge.dsp.core.spi;

import com.ge.dsp.security.context.Attribute;
import com.ge.dsp.security.context.DSPSecurityContext;
import com.ge.dsp.security.context.DSPSecurityContextHolder;
import com.ge.dsp.security.context.Subject;
import com.ge.dsp.security.context.SubjectList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * Stand-in for the service platform's sign-in, which cannot be had: checks HTTP Basic credentials
 * against users.properties (name=password,tenant), answers 401 without valid ones, and otherwise
 * sets the request thread's security context: the user, and one subject whose attribute
 * tenantAttribute holds the user's tenant. The context is cleared when the response is written.
 */
@Priority(Priorities.AUTHENTICATION)
class BasicAuthenticationFilter implements ContainerRequestFilter, ContainerResponseFilter {
    private final Properties users = new Properties();
    private final String tenantAttribute;

    BasicAuthenticationFilter(String tenantAttribute) {
        this.tenantAttribute = tenantAttribute;
        try (InputStream in = BasicAuthenticationFilter.class.getResourceAsStream("users.properties")) {
            users.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void filter(ContainerRequestContext request) {
        DSPSecurityContextHolder.setContext(null);
        String[] credentials = credentials(request.getHeaderString(HttpHeaders.AUTHORIZATION));
        String[] user = credentials == null ? null : users.getProperty(credentials[0], "").split(",", 2);
        if (user == null || user.length < 2 || !user[0].equals(credentials[1])) {
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                    .header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"timeseries\"").build());
            return;
        }
        String name = credentials[0];
        Attribute tenant = new Attribute(tenantAttribute, Collections.<Object>singletonList(user[1]));
        SubjectList subjects = new SubjectList(Collections.singletonList(new Subject(Collections.singletonList(tenant))));
        DSPSecurityContextHolder.setContext(new DSPSecurityContext(() -> name, subjects));
    }

    @Override
    public void filter(ContainerRequestContext request, ContainerResponseContext response) {
        DSPSecurityContextHolder.setContext(null);
    }

    private static String[] credentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            byte[] decoded = Base64.getDecoder().decode(authorization.substring("Basic ".length()).trim());
            String[] pair = new String(decoded, StandardCharsets.UTF_8).split(":", 2);
            return pair.length == 2 ? pair : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
