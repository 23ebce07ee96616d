/*
 * Integration tests, over HTTP through TimeSeriesClient, of the main jobs: sign-in, posting a
 * batch, listing in time order with a filter, reading one record and replacing its value. Each
 * test uses a tag of its own because all tests share one running service.
 */
package com.ge.ams.timeseries.impl;

import static com.ge.ams.timeseries.impl.TimeSeriesClient.ALICE;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.call;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.get;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.post;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.record;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The service's jobs, through the bundle's Spring context as the launcher starts it, over HTTP. */
public class TimeSeriesServiceTest {
    private static final String T1 = "2014-01-01T00:00:00Z";
    private static final String T2 = "2014-01-02T00:00:00Z";

    /** A record as the service lists it: time, value and the uri rebuilt from tag and time. */
    private static String stored(String tag, String time, String value) {
        // Puts the uri field before the closing brace, so tag "list" and time T1 end with
        // ,"uri":"/timeseries/list/2014-01-01T00:00:00Z"}. This works only because record output
        // holds a single "}".
        return record(time, value).replace("}", ",\"uri\":\"/timeseries/" + tag + "/" + time + "\"}");
    }

    @Test
    public void startPublishesTheServiceBehindSignIn() throws Exception {
        // Without credentials sign-in answers 401. With them, a tag that holds nothing lists as an
        // empty array.
        assertEquals(401, call("GET", "start", null, null, null).status);
        TimeSeriesClient reply = get("start");
        assertEquals(200, reply.status);
        assertEquals("[]", reply.body.toString());
    }

    @Test
    public void postStoresTheBatch() throws Exception {
        assertEquals(204, post("post", "[" + record(T1, "1") + "," + record(T2, "2") + "]").status);
        assertEquals("2", get("post/" + T2).body.get(0).get("value").asText());
    }

    @Test
    public void listOrdersByTimeAndFilters() throws Exception {
        // T2 is posted before T1, yet the list must come back as T1 then T2.
        post("list", "[" + record(T2, "2") + "," + record(T1, "1") + "]");
        assertEquals("[" + stored("list", T1, "1") + "," + stored("list", T2, "2") + "]", get("list").body.toString());
        // A start at noon on the first day excludes T1, and the end on the third day includes T2,
        // leaving one record.
        TimeSeriesClient filtered = get("list?filter=ts=2014-01-01T12:00:00Z..2014-01-03T00:00:00Z");
        assertEquals(1, filtered.body.size());
        assertEquals(T2, filtered.body.get(0).get("time").asText());
    }

    @Test
    public void getReturnsOneRecord() throws Exception {
        post("single", "[" + record(T1, "1") + "]");
        TimeSeriesClient reply = get("single/" + T1);
        assertEquals(200, reply.status);
        assertEquals("max-age=0", reply.connection.getHeaderField("Cache-Control"));
        // A single record still comes back wrapped in an array.
        assertEquals("[" + stored("single", T1, "1") + "]", reply.body.toString());
    }

    @Test
    public void putReplacesTheValue() throws Exception {
        post("put", "[" + record(T1, "1") + "]");
        assertEquals(204, call("PUT", "put/" + T1, ALICE, "[" + record(T1, "9") + "]", null).status);
        assertEquals("9", get("put/" + T1).body.get(0).get("value").asText());
        // Shows that the put replaced the record rather than adding one: the tag still holds a
        // single record.
        assertEquals(1, get("put").body.size());
    }
}
