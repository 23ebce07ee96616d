/*
 * Writes a TimeSeriesDetail as a JSON object with "time", "value" and "uri". The "uri" is not the
 * stored uri field but a path derived from tstagId and timestamp. The deserializer reads that path
 * back into uri, so a round trip replaces the stored uri.
 */
package com.ge.ams.timeseries.entities;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class TimeseriesObjectDetailSerialize extends JsonSerializer<TimeSeriesDetail> {
    
    /**
     * JSON field names shared with the deserializer, which reads the same three keys.
     */
    String TIMESTAMP = "time";
    String VALUE = "value";
    String URI = "uri";
    
    @Override
    public void serialize(TimeSeriesDetail timeseriesDetail, JsonGenerator generator, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        this.serializeTimeSeriesDetail(timeseriesDetail,generator);
        
    }

    private void serializeTimeSeriesDetail(TimeSeriesDetail timeseriesDetail, JsonGenerator generator)
            throws JsonGenerationException, IOException {
        generator.writeStartObject();
        
        // Null timestamp or value omits that field entirely rather than writing JSON null.
        if(timeseriesDetail.getTimestamp() != null) {
            generator.writeStringField(TIMESTAMP, timeseriesDetail.getTimestamp());
        }
        
        if(timeseriesDetail.getValue() != null) {
            generator.writeStringField(VALUE, timeseriesDetail.getValue());
        }
        
        // Always written, e.g. tstagId "tag1" and timestamp "1000" give "/timeseries/tag1/1000". A
        // null tstagId or timestamp appears as the text "null" in the path.
        generator.writeStringField(URI, ("/timeseries/" + timeseriesDetail.getTstagId()+ "/" + timeseriesDetail.getTimestamp()));
        
        generator.writeEndObject();
    }

}
