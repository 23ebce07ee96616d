/*
 * Checks how Jackson's ObjectMapper writes and reads TimeSeriesDetail. Writing leaves out the
 * stored uri and builds one from the tag id and the time. Reading needs both time and value, and
 * takes a uri only when the body has one.
 */
package com.ge.ams.timeseries.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class TimeSeriesJsonTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void serializerAlwaysRebuildsUriFromTagAndTime() throws Exception {
        // The test expects time "T" and value "1" in the output, so the first two arguments are
        // time and value. The written uri comes from the tag id set next, and the third argument
        // "/stored" does not appear in the output.
        TimeSeriesDetail detail = new TimeSeriesDetail("T", "1", "/stored");
        detail.setTstagId("t1");
        assertEquals("{\"time\":\"T\",\"value\":\"1\",\"uri\":\"/timeseries/t1/T\"}", mapper.writeValueAsString(detail));
    }

    @Test
    public void deserializerNeedsTimeAndValueAndLeavesUriOptional() throws Exception {
        TimeSeriesDetail detail = mapper.readValue("{\"time\":\"T\",\"value\":\"1\"}", TimeSeriesDetail.class);
        assertEquals("T", detail.getTimestamp());
        assertEquals("1", detail.getValue());
        assertNull(detail.getUri());
        assertEquals("/u", mapper.readValue("{\"time\":\"T\",\"value\":\"1\",\"uri\":\"/u\"}", TimeSeriesDetail.class).getUri());
        // Each body lacks one of the two required fields, and reading it must throw
        // NullPointerException. If a body is accepted, fail reports that body.
        for (String partial : new String[] {"{\"value\":\"1\"}", "{\"time\":\"T\"}"}) {
            try {
                mapper.readValue(partial, TimeSeriesDetail.class);
                fail(partial);
            } catch (NullPointerException expected) {
                // a missing required field
            }
        }
    }
}
