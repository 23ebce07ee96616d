/*
 * Builds a TimeSeriesDetail from a JSON object with required "time" and "value" fields and an
 * optional "uri". All three are read as text.
 */
package com.ge.ams.timeseries.entities;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class TimeseriesObjectDetailDeserialize extends JsonDeserializer<TimeSeriesDetail> {
    
    @Override
    public TimeSeriesDetail deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {

        JsonNode node = jp.readValueAsTree();
        // If "time" or "value" is missing, get returns null and asText throws a
        // NullPointerException.
        String time = node.get("time").asText();
        String value = node.get("value").asText();
        
        String uri = null;
        // When "uri" is absent, uri stays null.
        if (null != node.get("uri")){
            uri = node.get("uri").asText();
        }
        
        return new TimeSeriesDetail(time,value,uri);
    }

}
