/*
 * Declares the storage operations for time-series detail records: lookup by URI, a batch update
 * under a tag id, and counting and paged querying driven by a QueryFilter.
 */
package com.ge.ams.timeseries.repository;

import com.ge.ams.timeseries.entities.TimeSeriesDetail;
import com.ge.ams.timeseries.util.QueryFilter;

import java.util.List;

public interface TimeSeriesServiceRepository {
	public List<TimeSeriesDetail> getTimeSingleObjectDetail(String uri);

	public List<TimeSeriesDetail> updateTimeSeriesRecord(List<TimeSeriesDetail> feedList,String tstagId,String putURI);
	
	public <T> Long count(QueryFilter<T> filter);

	public <T> List<T> query(QueryFilter<T> filter, int offset, int size);
}
