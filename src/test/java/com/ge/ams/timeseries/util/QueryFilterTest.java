/*
 * Unit test of the query string, count query and named parameters that QueryFilter builds as
 * bounds are set. With no bounds there is no where clause, and each bound adds one condition and
 * one parameter.
 */
package com.ge.ams.timeseries.util;

import static org.junit.Assert.assertEquals;

import com.ge.ams.timeseries.entities.TimeSeriesDetail;

import org.junit.Test;

public class QueryFilterTest {
    private static final String FROM = "from TimeSeriesDetail a ";

    @Test
    public void buildsQueryCountAndParametersFromTheBoundsSet() {
        QueryFilter<TimeSeriesDetail> filter = new QueryFilter<TimeSeriesDetail>(TimeSeriesDetail.class);
        assertEquals("select a " + FROM + "order by a.timestamp asc", filter.getQueryString());
        assertEquals("select count(a) " + FROM, filter.getCountQueryString());
        // With no bounds the parameter map is empty, and the count query never has an order by.
        assertEquals("{}", filter.getProperties().toString());

        // Bound setters chain and each adds its own named parameter.
        filter.after("A").tstagId("t");
        String where = "where a.timestamp >= :after and a.tstagId = :tstagId ";
        assertEquals("select a " + FROM + where + "order by a.timestamp asc", filter.getQueryString());
        assertEquals("select count(a) " + FROM + where, filter.getCountQueryString());
        assertEquals("A", filter.getProperties().get("after"));
        assertEquals(2, filter.getProperties().size());

        // before is set last but its condition comes first. The order of conditions follows
        // QueryFilter's own order, not the order of the calls.
        filter.before("B");
        where = "where a.timestamp <= :before and a.timestamp >= :after and a.tstagId = :tstagId ";
        assertEquals("select a " + FROM + where + "order by a.timestamp asc", filter.getQueryString());
        assertEquals("select count(a) " + FROM + where, filter.getCountQueryString());
        assertEquals("B", filter.getProperties().get("before"));
        assertEquals(3, filter.getProperties().size());
    }
}
