/*
 * Publishes the time-series service as a REST web service after Spring has injected its
 * dependencies. It passes an attribute map to the service manager that asks for HTTPS and
 * authentication. Shutdown only writes a log line.
 */
package com.ge.ams.timeseries.services.registration;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.timeseries.impl.TimeSeriesService;
import com.ge.dsp.core.spi.IServiceManagerService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TimeSeriesWebServiceCreator  {

	@Autowired
	private IServiceManagerService managerService;
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private TimeSeriesService timeseriesService;
	
	@PostConstruct
	public void init() {
		logger.info("[timeseries-service] TimeSeriesWebServiceCreator.start");

		/**********************************************************************
		 * can add https (SSL) and basic authentication here
		 * ********************************************************************/

		Map<String, String> attributeMap = new HashMap<String, String>();
		// The flags are passed as the string "true", because the attribute map holds only strings.
		attributeMap.put("com.ge.dsp.webservice.https.enable", "true");
		attributeMap.put("com.ge.dsp.webservice.auth.enable", "true");
		// Both autowired fields are used here, and @PostConstruct runs only after injection has
		// set them.
		managerService.createRestWebService(timeseriesService, attributeMap);
	}

	@PreDestroy
	public void destroy() {
		logger.info("[timeseries-service] TimeSeriesWebServiceCreator.stop");
	}

}
