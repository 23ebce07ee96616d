package com.ge.dsp.core;

import com.ge.ams.common.service.Configurator;
import com.ge.dsp.core.spi.LocalServiceManagerService;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Stand-in for the service platform's host, which cannot be had: offers the service manager and
 * the settings as beans of a parent context, loads the bundle's Spring context, closes it when the
 * JVM shuts down and keeps running until then.
 */
public final class BundleLauncher {
    private BundleLauncher() {
    }

    public static ConfigurableApplicationContext start() {
        Configurator configurator = new Configurator();
        GenericApplicationContext host = new GenericApplicationContext();
        host.getBeanFactory().registerSingleton("configurator", configurator);
        host.getBeanFactory().registerSingleton("serviceManager", new LocalServiceManagerService(configurator));
        host.refresh();
        return new ClassPathXmlApplicationContext(new String[] {"classpath*:META-INF/spring/*.xml"}, host);
    }

    public static void main(String[] args) throws InterruptedException {
        start().registerShutdownHook();
        Thread.currentThread().join();
    }
}
