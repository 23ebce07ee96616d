/*
 * Defines the JAX-RS HTTP contract for time-series records, with JSON responses. POST and GET are
 * on a tag-id path, and GET and PUT are on a tag-id plus time path.
 */
package com.ge.ams.timeseries.rest;

import com.ge.ams.timeseries.entities.TimeSeriesDetail;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/")
@Produces({MediaType.APPLICATION_JSON})
public interface TimeSeriesServiceRest {	
	// Takes a JSON array of records for the tag named in the path.
	@POST
	@Path("/{tstagid}")
	@Consumes(MediaType.APPLICATION_JSON)
	Response insertTimeSeriesRecords(List<TimeSeriesDetail> inputJsonObj, @PathParam("tstagid") String tstagid) throws Exception;
	
	@GET
	@Path("/{tstagid}")
	@Produces(MediaType.APPLICATION_JSON)
	Response getTimeSeriesRecord(@Context UriInfo uriInfo,
			@HeaderParam("Range") List<String> range, @PathParam("tstagid") String tstagid) throws Exception;
	
	@GET
	@Path("/{tstagid}/{time}")
	@Produces(MediaType.APPLICATION_JSON)
	Response getTimeSeriesSingleRecord(@Context UriInfo uriInfo,
			@HeaderParam("Range") List<String> range, @PathParam("tstagid") String tstagid,@PathParam("time") String time) throws Exception;
	
	@PUT
	@Path("/{tstagid}/{time}")
	@Consumes(MediaType.APPLICATION_JSON)
	Response updateSingleTimeSeriesRecords(List<TimeSeriesDetail> inputJsonObj, @PathParam("tstagid") String tstagid,@PathParam("time") String time) throws Exception;
	
}
