/*
 * JPA entity for one time-series point, holding a timestamp and value as strings, tagged with a
 * tstag id, uri, tenant and user. JSON goes through the custom deserializer and serializer named
 * below, so Jackson does not use these getters and setters. createdDate is filled by the
 * @PrePersist hook. lastUpdated is set only by preUpdate, which has no lifecycle annotation, so
 * callers must invoke it themselves.
 */
package com.ge.ams.timeseries.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.persistence.jdbc.Index;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Entity
@Table(name="timeseries_detail",uniqueConstraints={@UniqueConstraint(columnNames={"tenant_id", "uri"})})
@JsonDeserialize(using = TimeseriesObjectDetailDeserialize.class)
@JsonSerialize(using = TimeseriesObjectDetailSerialize.class)
public class TimeSeriesDetail {

    @Id	
    @GeneratedValue
    private Long id;
    
    private String value;
    
    // Non-null column, but the three-argument constructor never sets it. setTstagId must be called
    // before persisting.
    @Column(name="tstagid",nullable=false)    
    @Index 
    private String tstagId;
    
    @Index
    private String timestamp;
    
    // Also non-null, while the deserializer can leave uri null when the JSON has no "uri" field.
    @Column(name="uri", nullable=false)    
    private String uri;
    
    @Column(name="tenant_id")
    private String tenantId;
    
    private String userId;
    private java.util.Date lastUpdated;
    private java.util.Date createdDate;

    public void setUserId(String userId)
    {
     this.userId = userId;
    }
    
    public void setTenantId(String tenantId)
    {
        this.tenantId = tenantId;
    }
    
    @PrePersist
    public void prePersist() {
        this.createdDate = new Date();
    }
    
    // Not annotated as a JPA callback, so it must be called explicitly before an update to refresh
    // lastUpdated.
    public void preUpdate() {
        this.lastUpdated = new Date();
    }

	public Date getCreatedDate() {
		return this.createdDate;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
	    return this.uri;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(String uri) {
	    this.uri = uri;
	}

	public Date getLast_updated() {
		return this.lastUpdated;
	}

	/**
	 * @return the tstagId
	 */
	public String getTstagId() {
	    return this.tstagId;
	}

	/**
	 * @param tstagId the tstagId to set
	 */
	public void setTstagId(String tstagId) {
	    this.tstagId = tstagId;
	}


	public String getUserId() {
		return userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

    // Leaves id, tstagId, tenantId and userId unset. id is assigned by @GeneratedValue on persist.
    public TimeSeriesDetail(String timestamp, String value, String uri){
        this.value = value;
        this.timestamp = timestamp;
        this.uri = uri;
    }
    
    // No-argument constructor that JPA needs to instantiate rows.
    public TimeSeriesDetail() {        
    }
}
