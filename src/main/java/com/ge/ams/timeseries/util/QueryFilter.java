/*
 * Builds JPQL-style select and count query strings with named parameters for an entity class,
 * filtering on optional timestamp bounds and a tag id. Each setter marks the filter dirty, and
 * every getter regenerates both strings and the parameter map, then caches them until a setter is
 * called again.
 */
package com.ge.ams.timeseries.util;

import java.util.HashMap;
import java.util.Map;

public class QueryFilter<T> {

    /**
     * Each pattern's %s becomes the named-parameter key, so " >= :%s" with key "after" becomes "
     * >= :after".
     */
    public static final String EQUALS = " = :%s";
    public static final String GREATER_THAN = " >= :%s";
    public static final String LESS_THAN = " <= :%s";
    public static final String LIKE = " like :%s";
    public static final String IN = " in (:%s)";

    private String queryString;
    private String countQueryString;
    private Class<T> clazz;
    /**
     * Starts as true so the first getter call builds the queries.
     */
    private boolean isDirty = true;
    private String before;
    private String after;
    private String tstagId;
    

    private Map<String, Object> properties;
    
    
    public QueryFilter(Class<T> clazz) {
        this.clazz = clazz;
    }
    
    private void dirty() {
        this.isDirty = true;
    }

    public QueryFilter<T> before(String before) {
        this.before = before;
        dirty();
        return this;
    }

    public QueryFilter<T> after(String after) {
        this.after = after;
        dirty();
        return this;
    }
    
    public QueryFilter<T> tstagId(String tstagId) {
        this.tstagId = tstagId;
        dirty();
        return this;
    }

    /**
     * Adds a condition only for a non-null value, using "where" first and "and" after that, and
     * records the parameter. For LIKE, asterisks become % wildcards.
     */
    private boolean appendQuery(final String field, final String key, final Object value, boolean appended, final String condition, final StringBuilder sb) {
        if (value != null) {
        	sb.append(appended ? "and " : "where ");
        	sb.append("a.").append(field).append(String.format(condition, key)).append(" ");
            properties.put(key, condition.equals(LIKE) ? ((String) value).replaceAll("\\*", "%") : value);
            return true;
        }
        return false;
    }

    private void generate() {
        if (!isDirty) return;
        properties = new HashMap<>();
        boolean appended = false;

        final StringBuilder query = new StringBuilder();

        query.append(clazz.getSimpleName()).append(" a ");

        // "before" maps to an inclusive <= bound. With only after and tstagId set, the text reads
        // "<Entity> a where a.timestamp >= :after and a.tstagId = :tstagId ".
        appended |= appendQuery("timestamp", "before", before, appended, LESS_THAN, query);
        appended |= appendQuery("timestamp", "after", after, appended, GREATER_THAN, query);
        appended |= appendQuery("tstagId", "tstagId", tstagId, appended, EQUALS, query);

        // The count string is taken before "order by" is appended, because append changes the
        // shared builder.
        countQueryString = "select count(a) from " + query.toString();
        queryString = "select a from " + query.append("order by a.timestamp asc").toString();
        isDirty = false;
    }

    public String getQueryString() {
        generate();
        return queryString;
    }

    public String getCountQueryString() {
        generate();
        return countQueryString;
    }

    public Map<String, Object> getProperties() {
        generate();
        return properties;
    }

    public Class<T> getClazz() {
        generate();
        return clazz;
    }
}
