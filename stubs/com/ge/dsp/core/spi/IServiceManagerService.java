package com.ge.dsp.core.spi;

import java.util.Map;

/**
 * Stand-in for the service platform, which cannot be had: the service manager that publishes a
 * bundle's REST services.
 */
public interface IServiceManagerService {
    void createRestWebService(Object serviceBean, Map<String, String> attributes);
}
