/*
 * Stores and reads time-series records through JPA, tying each write and single-record read to the
 * tenant taken from the security context. Writes set each record's uri, tag, tenant and user, look
 * up an existing row by uri and tenant, then either persist the new record or copy its value onto
 * the stored one. Counting and paging run the JPQL text and named parameters a QueryFilter
 * supplies, so count and page query apply the same conditions. The class-level @Transactional runs
 * each public method in a transaction.
 */
package com.ge.ams.timeseries.impl;

import com.ge.ams.common.service.Configurator;
import com.ge.ams.timeseries.dsp.SecurityContextHelper;
import com.ge.ams.timeseries.entities.TimeSeriesDetail;
import com.ge.ams.timeseries.repository.TimeSeriesServiceRepository;
import com.ge.ams.timeseries.util.QueryFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class TimeSeriesServiceRepositoryImpl implements TimeSeriesServiceRepository {
	
	@Autowired
	private SecurityContextHelper securityContextHelper;
	/**
	 * Configuration key naming the security attribute that holds the tenant id.
	 */
	public static final String TENANT_ID_MAPPING = "ams.security.attribute.mapping.tenantid";
	
	@PersistenceContext
	private EntityManager entityManager;
	@Autowired
	private Configurator configurator;

	private static final String TIMESERIES_URI = "/timeseries/";
	private static final String URI_SEPARATOR = "/";
	private static final String URI = "uri";
	private static final String TENANTID = "tenantId";
	
	/**
	 * Method to retrieve tenant from the security context
	 */
	private String getTenant() {
		// Two-step lookup: the attribute name is read from configuration, then that attribute's
		// value from the current security context.
		return securityContextHelper.getSecurityAttributeValue(configurator.getProperty(TENANT_ID_MAPPING));
	}
	
	/**
	 * REQUIRED joins a caller's transaction or opens one, so a batch commits together and a
	 * runtime exception rolls back every record in it.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public List<TimeSeriesDetail>  updateTimeSeriesRecord(List<TimeSeriesDetail> timeSeriesDetails,String tsTagId,String putURI) {	
		//Get all saved records
		List<TimeSeriesDetail> updatedRecords = new ArrayList<TimeSeriesDetail>();
		
		// Tenant and user are read once per batch and stamped on every record.
		String tenant = getTenant();
		String userName = securityContextHelper.getUserName();
		for (TimeSeriesDetail timeSeriesDetail : timeSeriesDetails) {
			// Insert path: uri is /timeseries/{tsTagId}/{timestamp}, e.g. tag t1 and timestamp T
			// give /timeseries/t1/T; the update path uses the request uri as given.
			if (null==putURI) {
				timeSeriesDetail.setTstagId(tsTagId);
				timeSeriesDetail.setUri(TIMESERIES_URI+ tsTagId + URI_SEPARATOR + timeSeriesDetail.getTimestamp());
			} else {
				timeSeriesDetail.setUri(putURI);
				timeSeriesDetail.setTstagId(tsTagId);
			}
			timeSeriesDetail.setTenantId(tenant);
			timeSeriesDetail.setUserId(userName);
			
			
			//Finding whether timestamp already exists or not.
			List<TimeSeriesDetail> resultList = entityManager.createQuery("select c from TimeSeriesDetail c where c.uri =:uri and c.tenantId =:tenantId",TimeSeriesDetail.class).setParameter(URI, timeSeriesDetail.getUri()).setParameter(TENANTID, timeSeriesDetail.getTenantId()).getResultList();
			
			//If Time stamp  does't exist then, creating an entry.
			if (CollectionUtils.isEmpty(resultList)) {
				//Persisting the Values
				entityManager.persist(timeSeriesDetail);
			} else {
				//If Time stamp exists then, updating the value.
				TimeSeriesDetail original = resultList.get(0);
				// Only the value is copied onto the stored row, its other fields are kept, and
				// preUpdate runs before merge.
				original.setValue(timeSeriesDetail.getValue());
				//handle pre update
				original.preUpdate();
				//Merging the Values
				entityManager.merge(original);
			}
			
			// The incoming object is returned even on update, not the stored row.
			updatedRecords.add(timeSeriesDetail);
			
		}
		return updatedRecords;
	}

	@Override
	public <T> Long count(QueryFilter<T> queryFilter) {
		// Count and page queries bind the same property map, so the total matches the rows being
		// paged.
		Query query = entityManager.createQuery(queryFilter.getCountQueryString());
	    for(Map.Entry<String,Object> entry : queryFilter.getProperties().entrySet()){
	            query.setParameter(entry.getKey(), entry.getValue());
	    }
	    
	    // A JPQL count query yields a Long, hence the cast.
	    return (Long)query.getSingleResult();
	}
	
	@Override
	public <T> List<T> query(QueryFilter<T> queryFilter,int offset, int size) {
		//Short circuit if size is 0.
		if(size==0){
			// Skips the database round trip when Range asks for an empty page.
			return Collections.emptyList();
		}
		TypedQuery<T> query = entityManager.createQuery(queryFilter.getQueryString(), queryFilter.getClazz());
	    for(Map.Entry<String,Object> entry : queryFilter.getProperties().entrySet()){
	            query.setParameter(entry.getKey(), entry.getValue());
	    }
	    
	    // offset becomes the first result index and size the row limit, e.g. offset 20 and size 10
	    // return rows 20 to 29 of the query's ordering.
	    return query.setFirstResult(offset).setMaxResults(size).getResultList();
	}

	@Override
	public List<TimeSeriesDetail> getTimeSingleObjectDetail(String uri) {
		// Exact uri match within the caller's tenant; an empty list means not found.
		return entityManager.createQuery("select td from TimeSeriesDetail td where td.uri=:uri and td.tenantId =:tenantId",TimeSeriesDetail.class).setParameter(URI, uri).setParameter("tenantId", getTenant()).getResultList();
	}

	
}
