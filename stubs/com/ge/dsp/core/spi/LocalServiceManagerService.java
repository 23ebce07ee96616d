package com.ge.dsp.core.spi;

import com.ge.ams.common.service.Configurator;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the service platform, which cannot be had: publishes each REST service bean with
 * CXF's JAX-RS server at http://localhost:PORT/ADDRESS, where ADDRESS is the bean's
 * {@link RestfulServiceAddress} and PORT the system property dsp.http.port (default 8080). HTTPS is
 * not emulated. When the attribute com.ge.dsp.webservice.auth.enable is "true", requests sign in
 * with HTTP Basic against users.properties beside this class.
 */
public class LocalServiceManagerService implements IServiceManagerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalServiceManagerService.class);
    private static final String AUTH_ENABLE = "com.ge.dsp.webservice.auth.enable";
    private static final String TENANT_ATTRIBUTE = "ams.security.attribute.mapping.tenantid";

    private final Configurator configurator;

    public LocalServiceManagerService(Configurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void createRestWebService(Object serviceBean, Map<String, String> attributes) {
        String address = "http://localhost:" + System.getProperty("dsp.http.port", "8080") + "/"
                + serviceBean.getClass().getAnnotation(RestfulServiceAddress.class).value();
        List<Object> providers = new ArrayList<Object>();
        providers.add(new JacksonJsonProvider());
        if ("true".equals(attributes.get(AUTH_ENABLE))) {
            providers.add(new BasicAuthenticationFilter(configurator.getProperty(TENANT_ATTRIBUTE)));
        }
        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        factory.setAddress(address);
        factory.setServiceBean(serviceBean);
        factory.setProviders(providers);
        factory.create();
        LOGGER.info("Published {} at {}", serviceBean.getClass().getName(), address);
    }
}
