/*
 * Integration tests, through TimeSeriesClient, of the rules the service keeps: parsing of filter
 * bounds, batch size and date checks, replacement at the same time, separation of tenants, refusal
 * of a mismatched update, and Range paging. Each test posts under a tag of its own because all
 * tests share one running service and its stored records.
 */
package com.ge.ams.timeseries.impl;

import static com.ge.ams.timeseries.impl.TimeSeriesClient.ALICE;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.BOB;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.call;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.get;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.post;
import static com.ge.ams.timeseries.impl.TimeSeriesClient.record;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the jobs rest on, over HTTP on the bundle's Spring context. */
public class TimeSeriesRulesTest {
    private static final String T1 = "2014-01-01T00:00:00Z";
    private static final String T2 = "2014-01-02T00:00:00Z";
    private static final String T3 = "2014-01-03T00:00:00Z";

    /**
     * Expects a 400 reply and compares the first value of the errors object with the given text.
     * The key of that entry is not checked.
     */
    private static void assertBadRequest(TimeSeriesClient reply, String error) {
        assertEquals(400, reply.status);
        assertEquals(error, reply.body.get("errors").getElements().next().asText());
    }

    @Test
    public void filterRefusesMalformedBounds() throws Exception {
        // A bound with no ".." range, and one whose end time has two fractional parts, are both
        // refused as a malformed filter.
        assertBadRequest(get("filter?filter=ts=" + T1), "Invalid URI Format");
        assertBadRequest(get("filter?filter=ts=" + T1 + "..2014-01-02T00:00:00.1.2Z"), "Invalid URI Format");
        // An unparsable bound is reported under its own text, here "soon", as the key in errors.
        assertEquals("Invalid Date Format", get("filter?filter=ts=" + T1 + "..soon").body.get("errors").get("soon").asText());
        // Reversed bounds, where the start is later than the end, are refused.
        assertBadRequest(get("filter?filter=ts=" + T2 + ".." + T1), "Start time should be less than End time");
    }

    @Test
    public void filterBoundsAreInclusiveAndMayHoldNothing() throws Exception {
        post("bounds", "[" + record(T1, "1") + "]");
        // A range whose start and end are both T1 still returns the record at T1, so both ends are
        // inclusive.
        assertEquals(T1, get("bounds?filter=ts=" + T1 + ".." + T1).body.get(0).get("time").asText());
        // A range that matches no records gives 200 and an empty array rather than 404.
        TimeSeriesClient empty = get("bounds?filter=ts=" + T2 + ".." + T3);
        assertEquals(200, empty.status);
        assertEquals("[]", empty.body.toString());
    }

    @Test
    public void insertRefusesOversizedOrInvalidBatchesWhole() throws Exception {
        // One record plus 10000 more makes 10001, one past the limit of 10000.
        StringBuilder batch = new StringBuilder("[").append(record(T1, "1"));
        for (int i = 0; i < 10000; i++) {
            batch.append(',').append(record(T1, "1"));
        }
        assertBadRequest(post("refused", batch.append(']').toString()), "Size should be less than or equal to 10000");
        // The first record is valid, yet the bad date in the second refuses the whole batch. The
        // list below shows that the tag stays empty after both refusals.
        assertBadRequest(post("refused", "[" + record(T1, "1") + "," + record("yesterday", "2") + "]"), "Invalid Date Format");
        assertEquals("[]", get("refused").body.toString());
    }

    @Test
    public void insertOfAnExistingTimeReplacesItsValue() throws Exception {
        // Two posts at the same time T1 must leave a single record holding the later value.
        post("again", "[" + record(T1, "1") + "]");
        post("again", "[" + record(T1, "2") + "]");
        TimeSeriesClient list = get("again");
        assertEquals(1, list.body.size());
        assertEquals("2", list.body.get(0).get("value").asText());
    }

    @Test
    public void recordsAreSeenAndReplacedOnlyWithinTheirTenant() throws Exception {
        post("tenant", "[" + record(T1, "alice") + "]");
        // The second user cannot see the first user's record and gets 404.
        assertEquals(404, call("GET", "tenant/" + T1, BOB, null, null).status);
        // The same tag and time posted by the second user are accepted with 204. The next two
        // lines show that each user still reads their own value, so the post did not replace the
        // first record.
        assertEquals(204, call("POST", "tenant", BOB, "[" + record(T1, "bob") + "]", null).status);
        assertEquals("alice", get("tenant/" + T1).body.get(0).get("value").asText());
        assertEquals("bob", call("GET", "tenant/" + T1, BOB, null, null).body.get(0).get("value").asText());
    }

    @Test
    public void updateWithAnotherTimeIsRefusedAndWritesNothing() throws Exception {
        post("mismatch", "[" + record(T1, "1") + "]");
        // The time in the path differs from the time in the body. After the refusal the stored
        // value must still be 1.
        assertBadRequest(call("PUT", "mismatch/" + T1, ALICE, "[" + record(T2, "9") + "]", null),
                "URI Timestamp and Request TimeStamp does not Match");
        TimeSeriesClient list = get("mismatch");
        assertEquals(1, list.body.size());
        assertEquals("1", list.body.get(0).get("value").asText());
    }

    @Test
    public void rangePagesTheList() throws Exception {
        post("paged", "[" + record(T1, "1") + "," + record(T2, "2") + "," + record(T3, "3") + "]");
        // timeseries=1-5 asks for items 1 to 5 of 3, and the end is cut to 2. The reply is 206
        // with Content-Range "timeseries 1-2/3" and two records, starting at T2.
        TimeSeriesClient page = call("GET", "paged", ALICE, null, "timeseries=1-5");
        assertEquals(206, page.status);
        assertEquals("timeseries 1-2/3", page.connection.getHeaderField("Content-Range"));
        assertEquals(2, page.body.size());
        assertEquals(T2, page.body.get(0).get("time").asText());
        // The unit "items" does not match the resource name timeseries, so the range is refused
        // with 416.
        TimeSeriesClient refused = call("GET", "paged", ALICE, null, "items=0-1");
        assertEquals(416, refused.status);
        assertEquals("Requested Range Not Satisfiable", refused.body.get("message").asText());
    }
}
