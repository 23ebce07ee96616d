package com.ge.ams.common.util;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

/**
 * Stand-in for the maker's common library, which cannot be had: HTTP range paging of a list of
 * count items, with the resource name as the range unit ("Range: timeseries=0-9").
 */
public class Range {
    private static final Pattern RANGE = Pattern.compile("(\\w+)=(\\d{1,18})-(\\d{1,18})");

    private final long count;
    private final String unit;
    private final boolean partial;
    private final long first;
    private final long last;

    public Range(String rangeHeader, long count) {
        this(rangeHeader, count, "items");
    }

    public Range(String rangeHeader, long count, String resource) {
        this.count = count;
        this.unit = resource;
        this.partial = rangeHeader != null;
        if (!partial) {
            first = 0;
            last = count - 1;
            return;
        }
        Matcher matcher = RANGE.matcher(rangeHeader.trim());
        if (!matcher.matches() || !matcher.group(1).equals(resource)) {
            throw notSatisfiable(rangeHeader);
        }
        first = Long.parseLong(matcher.group(2));
        long requestedLast = Long.parseLong(matcher.group(3));
        if (requestedLast < first || first >= count) {
            throw notSatisfiable(rangeHeader);
        }
        last = Math.min(requestedLast, count - 1);
    }

    private InternationalizedException notSatisfiable(String rangeHeader) {
        return new InternationalizedException(Response.Status.REQUESTED_RANGE_NOT_SATISFIABLE.getStatusCode(), Message.REQUESTED_RANGE_NOT_SATISFIABLE,
                Collections.singletonMap("Range", rangeHeader + " is not within " + unit + " 0-" + (count - 1)));
    }

    public int getOffset() {
        return (int) first;
    }

    public int getSize() {
        return (int) (last - first + 1);
    }

    public Response.ResponseBuilder createResponse(List<?> items) {
        if (!partial) {
            return Response.ok(items);
        }
        return Response.status(Response.Status.PARTIAL_CONTENT).entity(items)
                .header("Content-Range", unit + " " + first + "-" + last + "/" + count);
    }
}
