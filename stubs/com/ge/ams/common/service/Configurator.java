package com.ge.ams.common.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the maker's common library, which cannot be had: the bundle's settings, read from
 * timeseries.properties on the class path.
 */
public class Configurator {
    private final Properties properties = new Properties();

    public Configurator() {
        try (InputStream in = Configurator.class.getResourceAsStream("/timeseries.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
