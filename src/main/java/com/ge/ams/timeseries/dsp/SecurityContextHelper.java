/*
 * Reads identity data from the DSP security context returned by DSPSecurityContextHolder, and is a
 * Spring component so it can be injected where tenant or user details are needed. Each call
 * fetches the context fresh, so nothing is cached between calls.
 */
package com.ge.ams.timeseries.dsp;

import com.ge.dsp.security.context.Attribute;
import com.ge.dsp.security.context.DSPSecurityContext;
import com.ge.dsp.security.context.DSPSecurityContextHolder;
import com.ge.dsp.security.context.Subject;
import com.ge.dsp.security.context.SubjectList;

import org.springframework.stereotype.Component;

@Component
public class SecurityContextHelper {
    /**
     * Walks subjects in list order and each subject's attributes in order, and returns the first
     * value of the first attribute whose identifier equals attributeType.
     */
    public String getSecurityAttributeValue(String attributeType) {
        DSPSecurityContext dspSecurityContext = DSPSecurityContextHolder.getContext();
        SubjectList subjectList = dspSecurityContext.getSubjects();

        for (Subject subject : subjectList) {
            for (Attribute attribute : subject.getAttributes()) {
                if (attribute.getIdentifier().equals(attributeType)) {
                    // first matching attribute of any subject wins
                    return (String) attribute.getValues().get(0);
                }
            }
        }

        // Reached when no subject has a matching attribute, including when the subject list is
        // empty, so callers must handle null.
        return null;
    }

    /**
     * Returns the name of the context's user principal.
     */
    public String getUserName() {
        DSPSecurityContext context = DSPSecurityContextHolder.getContext();
        return context.getUserPrincipal().getName();
    }
}
