/*
 * Serves the time-series REST resource: it reads records for a tag over an optional time window,
 * reads one record by tag and timestamp, and inserts or updates records, handing storage to the
 * autowired repository. Reads turn the "filter" query parameter into before/after timestamps and
 * build a QueryFilter from them. They count the matches to size a Range from the request's range
 * header, then fetch one page. Writes check the batch size and every timestamp before the
 * repository is called, and answer 204 with no body. Failures are raised as
 * WebApplicationException with a JSON error map of message, errors and a generated errorId: 400
 * for bad input, 404 for missing records and 500 for other failures.
 */
package com.ge.ams.timeseries.impl;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.common.util.IdGenerator;
import com.ge.ams.common.util.Range;
import com.ge.ams.timeseries.entities.TimeSeriesDetail;
import com.ge.ams.timeseries.repository.TimeSeriesServiceRepository;
import com.ge.ams.timeseries.rest.TimeSeriesServiceRest;
import com.ge.ams.timeseries.util.DateUtil;
import com.ge.ams.timeseries.util.QueryFilter;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress(value = TimeSeriesService.RESOURCE)
public class TimeSeriesService implements TimeSeriesServiceRest {
	/**
	 * Cache-Control value sent with single-record reads; max-age=0 makes clients revalidate the
	 * response on every use.
	 */
	public static final String CACHE_NONE = "max-age=0";
	
	private static final char NAME_VALUE_SEPARATOR = '=';
	private static final char DOT_VALUE_SEPARATOR = '.';
	private static final String DOUBLE_DOT_SEPARATOR = "..";
	private static final String TIMESERIES_URI = "/timeseries/";
	private static final String URI_SEPARATOR = "/";
	/**
	 * Largest batch insertTimeSeriesRecords accepts: 10000 records pass, 10001 are rejected with
	 * 400.
	 */
	private static final int SIZE_LIMIT = 10000;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final String BEFORE = "before";
	private static final String AFTER = "after";
	private static final String FILTER = "filter";
	
	private static final String INVALID_DATE_ERROR = "Invalid Date Format";
	private static final String INVALID_URI_ERROR = "Invalid URI Format";
	private static final String INVALID_URI_JSON_MISMATCH = "URI Timestamp and Request TimeStamp does not Match";
	
	private static final String UTF8 = "UTF-8";
	/**
	 * Resource name used both for the REST address and as the unit name passed to Range.
	 */
	static final String RESOURCE = "timeseries";
	private static final String STARTTIME_GREATER_ERROR = "Start time should be less than End time";
	private static final String FAILED_INSERT_ERROR ="Failed to Insert Recrods. ";
	private static final String ENFORCE_SIZE_LIMIT_ERROR2 ="Size should be less than or equal to ";
	private static final String ENFORCE_SIZE_LIMIT_ERROR1 ="Request Entity Too Large :";
	private static final String FAILED_GET_ERROR ="Failed to Get Recrods";
	/**
	 * Marker searched for in the request URI so error keys start at the resource path rather than
	 * at scheme, host and context.
	 */
	private static final String TIMESERIES = "timeseries";
	
	@Autowired
	private TimeSeriesServiceRepository repository;
	

	
	/**
	 * Parses and validates the "filter" query parameter ("name=after..before")
	 * into "before" and "after" timestamps.
	 * @param info request URI information
	 * @return the extracted parameters, empty if no filter was given
	 */
	protected MultivaluedMap<String, String> getAndValidateParameters(UriInfo info ) {
		MultivaluedMap<String, String> map = new MultivaluedHashMap<String, String>();
		
		
		// Creating Error URI just by removing the Context and Base URI
		String uri = info.getRequestUri().toString().substring(info.getRequestUri().toString().indexOf(TIMESERIES) -1);
		// Only the first filter value is used; JAX-RS hands back query parameters already decoded
		// by default.
		String filterValue  = info.getQueryParameters().getFirst(FILTER);
		
		logger.debug("The uri, received raw params, and extracted params are ",info.getRequestUri(),info.getRequestUri().getRawQuery(), filterValue);
		
		//If filter is null, no parameters are extracted.
		if (null != filterValue && filterValue.length() >0) {
			
			try {
				// Expected shape is name=after..before; with no '=' the index is -1, so the after
				// part starts at position 0 and takes everything before the first '..'.
				int beforeEqualSeparatorIndex = filterValue.indexOf(NAME_VALUE_SEPARATOR);
				int afterDoubleDotIndex = filterValue.indexOf(DOUBLE_DOT_SEPARATOR);
				
				//A timestamp range is required. Returning BAD_REQUEST otherwise.
				if (afterDoubleDotIndex==-1)  {
					throw new WebApplicationException(createErrorResponse(uri,INVALID_URI_ERROR));
				}
				
				// Example: filter x=A..B yields after A and before B; only the first '..' splits,
				// so x=A..B..C gives before B..C, which the dot check below rejects.
				String afterTimestamp = URLDecoder.decode(filterValue.substring(beforeEqualSeparatorIndex + 1,afterDoubleDotIndex) , UTF8);
				String beforeTimestamp = URLDecoder.decode(filterValue.substring(afterDoubleDotIndex + 2) , UTF8);  
				
				int firstDotIndex = beforeTimestamp.indexOf(DOT_VALUE_SEPARATOR);
				int secondDotIndex = beforeTimestamp.lastIndexOf(DOT_VALUE_SEPARATOR);
			
				//More than one dot in the before timestamp is rejected.
				if (firstDotIndex != secondDotIndex) {
					throw new WebApplicationException(createErrorResponse(uri,INVALID_URI_ERROR));
				}
				
				validateDate(beforeTimestamp);
				validateDate(afterTimestamp);
				
				// Arguments go in as (before, after), so the request is refused when the after
				// timestamp is later than the before timestamp; equal timestamps pass.
				checkAfterDateGreaterThanBeforeDate(beforeTimestamp, afterTimestamp);
				//Adding parameters for processing.
				map.add(BEFORE, beforeTimestamp);
				// Both keys are added together or not at all, so callers get either an empty map
				// or a full window.
				map.add(AFTER, afterTimestamp);
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, but the checked exception must still be handled; it
				// is reported as 400.
				throw  new WebApplicationException(e,createErrorResponse(uri,INVALID_URI_ERROR));
			} 
			
		} 
	    return map;
		
	}

	/**
	 * Builds a 500 response whose error map holds one entry from errorTitle to errorMessage;
	 * callers pass the request path as errorTitle.
	 */
	private Response createDbErrorResponse(String errorTitle, String errorMessage) {
		final Map<String, ?> errors = ImmutableMap.of(errorTitle,errorMessage);
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(toErrorMap(Message.INTERNAL_SERVER_ERROR, errors, IdGenerator.generate())).type(MediaType.APPLICATION_JSON).build();
	}
	/**
	 * Same error map as createDbErrorResponse, with status 404.
	 */
	private Response createRecordNotFoundResponse(String errorTitle, String errorMessage) {
		final Map<String, ?> errors = ImmutableMap.of(errorTitle,errorMessage);
		return Response.status(Response.Status.NOT_FOUND).entity(toErrorMap(Message.NOT_FOUND, errors, IdGenerator.generate())).type(MediaType.APPLICATION_JSON).build();
	}
	/**
	 * Same error map with status 400; callers key it by the offending URI, date string or size
	 * message.
	 */
	private Response createErrorResponse(String errorTitle, String errorMessage) {
		final Map<String, ?> errors = ImmutableMap.of(errorTitle,errorMessage);
		return Response.status(Response.Status.BAD_REQUEST).entity(toErrorMap(Message.BAD_REQUEST, errors, IdGenerator.generate())).type(MediaType.APPLICATION_JSON).build();
	}
	
	/**
	 * ImmutableMap.of rejects null values, so entity and errorId must be non-null here.
	 */
	private Map<String, Object> toErrorMap(Message error, Object entity, String errorId) {
        return ImmutableMap.of("message", error.toString(), "errors", entity, "errorId", errorId);
    }
	
	  
	/*******************************************************************************************************************************************
	 * API Methods
	 * These methods are for Public REST API's.
	 ********************************************************************************************************************************************/

	@Override
    public Response getTimeSeriesRecord(UriInfo info,  List<String> ranges,String tsTagId) {

		Range range = null;
		List<TimeSeriesDetail> timeseriesRecords = new ArrayList<TimeSeriesDetail>();
		//Validation
		try {
			if (null != info) {
				
				// A malformed filter throws 400 here, before any database access.
				MultivaluedMap<String, String> parameters = getAndValidateParameters(info);
				
					//Get Count.
					QueryFilter<TimeSeriesDetail> queryFilter = createCommonQueryFilter(parameters, TimeSeriesDetail.class,tsTagId);
					// The total count comes first so Range can work out the page offset and size;
					// the first range header value is passed, or null when the list is null or
					// empty.
					Long count = repository.count(queryFilter);
					range = new Range(CollectionUtils.isEmpty(ranges) ? null : ranges.get(0), count, RESOURCE);
					//Execute  query.This will return ListTimeSeries Result Object.
					timeseriesRecords = repository.query(queryFilter,range.getOffset(),range.getSize());
					
					// Only a filtered query reaches this branch; a window with both timestamps
					// answers with an empty range response built from a zero count, any other
					// filtered miss answers 404.
					if(!parameters.isEmpty() && timeseriesRecords.size() == 0 ){
						
						if(null!=parameters.getFirst(BEFORE) && null!=parameters.getFirst(AFTER) && timeseriesRecords.size() ==0 ) {
							return new Range(null, timeseriesRecords.size()).createResponse(timeseriesRecords).build();
						} else {
							throw new WebApplicationException(createRecordNotFoundResponse(info.getRequestUri().toString().substring(info.getRequestUri().toString().indexOf(TIMESERIES) -1),
								":cannot find timeseries Record."));
						}
					}

					// An unfiltered query with no rows also answers with an empty range response
					// instead of the paged range.
					if(timeseriesRecords.size() == 0){
						return new Range(null, timeseriesRecords.size()).createResponse(timeseriesRecords).build();
					}

				
			}
		} catch (WebApplicationException webApplicationException) {
			// Rethrown untouched so the prepared 400/404 responses are not replaced by the generic
			// 500 below.
			throw webApplicationException;
		} catch(InternationalizedException exception) {
			// Domain exceptions keep their own status and messages, get a fresh errorId, and are
			// returned rather than thrown.
			return Response.status(exception.getStatus()).entity(
                	toErrorMap(
								exception.getErrorMessage(), 
								exception.getErrors(), 
								IdGenerator.generate(),
								exception.getExternalErrorId()
					         	)).type(MediaType.APPLICATION_JSON).build();
		 }catch (Exception e1) {
			 // Any other failure, such as one from the repository, becomes 500 keyed by the
			 // request path.
			 throw new WebApplicationException(e1,createDbErrorResponse(info.getRequestUri().toString().substring(info.getRequestUri().toString().indexOf(TIMESERIES) -1),FAILED_GET_ERROR));
		 }
		
		
		// Non-empty result, shaped by the Range built from the count.
		return range.createResponse(timeseriesRecords).build();

	}
	
	private Map<String, Object> toErrorMap(final Message error, final Object entity, final String errorId, final String externalErrorId) {
        // A HashMap is used because it accepts null values, so a null errors entry does not fail
        // and externalErrorId can be left out.
        final Map<String, Object> map = new HashMap<String, Object>(){
            private static final long serialVersionUID = 1L;

            {
                put("message", error.toString());
                put("errors", entity);
                put("errorId", errorId);
            }
        };
        // externalErrorId appears in the body only when the exception supplies one.
        if(externalErrorId!=null){
            map.put("externalErrorId", externalErrorId);
        }

        return map;
    }
	

	
	/**
	 * startTime receives the before timestamp and endTime the after timestamp; an unparsable value
	 * gives 400 keyed by that value.
	 */
	private  void checkAfterDateGreaterThanBeforeDate(String startTime, String endTime) {
		
		Date startDate = DateUtil.getDateFromISOString(startTime );
		Date endDate = DateUtil.getDateFromISOString(endTime);
		if (startDate==null ) {
			throw new WebApplicationException(createErrorResponse(startTime,INVALID_DATE_ERROR));
		}
		if (endDate==null) {
			throw new WebApplicationException(createErrorResponse(endTime,INVALID_DATE_ERROR));
		}
		// A positive compareTo means endTime is later than startTime, which is refused with 400.
		if (endDate.compareTo(startDate) > 0) {
			throw new WebApplicationException(createErrorResponse(startTime,STARTTIME_GREATER_ERROR));
		}
	}

	/**
	 * Window bounds are added only when present, while the tag id is always set, so an empty map
	 * matches every record of the tag.
	 */
	private <T> QueryFilter<T> createCommonQueryFilter(MultivaluedMap<String, String> map,Class<T> clazz, String tsTagId){
		QueryFilter<T> queryFilter = new QueryFilter<T>(clazz);
		 
		String before = map.getFirst(BEFORE);
		String after = map.getFirst(AFTER);
		
		if(before!=null){
			queryFilter.before(before);
		}
		if(after!=null){
			queryFilter.after(after);
		}
		return queryFilter.tstagId(tsTagId);
	}
	
/*******************************************************************************************************************************************
* Insert API Methods	
********************************************************************************************************************************************/

	@Override
	public Response insertTimeSeriesRecords(List<TimeSeriesDetail> timeseriesObjectDetails,String tstagid) {
		try {
			// Size is checked first, so an oversize batch is refused before any timestamp is
			// parsed.
			enforceSizeLimit(timeseriesObjectDetails.size());
			// Every timestamp is validated before the repository is called, so one bad timestamp
			// rejects the whole batch with 400 and nothing is written.
			for (TimeSeriesDetail timeSeriesDetail : timeseriesObjectDetails) {
				validateDate(timeSeriesDetail.getTimestamp());
			}
			//Updating the Time series Record.
			repository.updateTimeSeriesRecord(timeseriesObjectDetails,tstagid,null);
			
		} catch(WebApplicationException webApplicationException) {
			throw webApplicationException;
		} catch (Exception e) {
			// Repository failures become 500 keyed by /timeseries/{tstagid}.
			throw new WebApplicationException(e,createDbErrorResponse(TIMESERIES_URI+tstagid,FAILED_INSERT_ERROR));
		}
		 
         return timeseriesPostResponse();
	}

	/**
	 * The error entry uses the first message as key and the second plus the limit as value, e.g.
	 * "Size should be less than or equal to 10000".
	 */
	private void enforceSizeLimit(int size) {
		if (size > SIZE_LIMIT)
			throw new WebApplicationException(createErrorResponse(ENFORCE_SIZE_LIMIT_ERROR1,ENFORCE_SIZE_LIMIT_ERROR2
														+SIZE_LIMIT));
	}

	
	
	/**
	 * results.get(0) needs a non-empty list, which getTimeSeriesSingleRecord checks before
	 * calling. Cache-Control is max-age=0 only for exactly one record; for other sizes the null
	 * value leaves the header unset.
	 */
	protected Response timeseriesResponse(List<TimeSeriesDetail> results) {
		return Response.ok(results)
				.header("ETag", results.get(0))
				.header("Cache-Control", !results.isEmpty() && (results.size() <= 1) ? getMaxAge() : null)
				.build();
	}

	/**
	 * 204 No Content, shared by both write endpoints.
	 */
	protected Response timeseriesPostResponse() {
		return Response.status(Response.Status.NO_CONTENT).build();
	}
	
	public String getMaxAge() {
		return CACHE_NONE;
	}

/*******************************************************************************************************************************************
* Get Single Timeseries Record API Methods.	
********************************************************************************************************************************************/
	@Override
	public Response getTimeSeriesSingleRecord(UriInfo info, List<String> ranges, String tstagid, String time) throws Exception {
		// Rebuilds the /timeseries/{tstagid}/{time} form that writes store as the record uri, so
		// the lookup is an exact string match within the caller's tenant.
		String uri = TIMESERIES_URI + tstagid + URI_SEPARATOR + time;
		 List<TimeSeriesDetail> timeSingleObjectDetail = repository.getTimeSingleObjectDetail(uri);
		 // No match within the tenant gives 404 keyed by that uri.
		 if (timeSingleObjectDetail.size() == 0 ) {
			 throw new WebApplicationException(createRecordNotFoundResponse(uri,": cannot find timeseries Record."));
		 }
		
		return timeseriesResponse(timeSingleObjectDetail);
	}
	

/*******************************************************************************************************************************************
* Single Timeseries Record Update API Methods.	
********************************************************************************************************************************************/

	@Override
	public Response updateSingleTimeSeriesRecords( List<TimeSeriesDetail> timeseriesObjectDetails, String tstagid, String time) throws Exception {
		try {
			// Path uri that every record of the body will be stored under.
			String uri = TIMESERIES_URI + tstagid + URI_SEPARATOR + time;
			for (TimeSeriesDetail timeSeriesDetail : timeseriesObjectDetails) {
				//Checking URI timestamp against request timestamp
				String timestamp = timeSeriesDetail.getTimestamp();
				// Each body timestamp must equal the path time as a string; a mismatch returns 400
				// before any write, and it is checked before the date format.
				if(!timestamp.equals(time)) {
					return createErrorResponse(uri,INVALID_URI_JSON_MISMATCH);
				}
				validateDate(timestamp);
				}
			
			// Passing uri makes the repository store it as each record's uri instead of deriving
			// one from the timestamp.
			repository.updateTimeSeriesRecord(timeseriesObjectDetails,tstagid,uri);
		} catch(WebApplicationException webApplicationException) {
			throw webApplicationException;
		} 
		catch (Exception e) {
			throw new WebApplicationException(e,createDbErrorResponse(TIMESERIES_URI+tstagid+URI_SEPARATOR+time,FAILED_INSERT_ERROR));
		}
		 
        return timeseriesPostResponse();
	}

	
	/**
	 * A null from DateUtil.getDateFromISOString counts as unparsable and becomes 400 keyed by the
	 * rejected string.
	 */
	public void validateDate(String dateString) {
		if(DateUtil.getDateFromISOString(dateString)==null) {
			throw new WebApplicationException(createErrorResponse(dateString,INVALID_DATE_ERROR));
		}
		
	}
	
	
}
