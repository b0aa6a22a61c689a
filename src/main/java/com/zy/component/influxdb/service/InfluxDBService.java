/*
 * Wraps the injected InfluxDB 3 client with two calls: writing one point stamped with the current
 * time, and running SQL whose rows are collected into column-to-value maps. Write failures are
 * logged and rethrown unchecked; query failures are logged and yield null.
 */
package com.zy.component.influxdb.service;

import com.influxdb.v3.client.InfluxDBClient;
import com.influxdb.v3.client.Point;
import com.influxdb.v3.client.write.WritePrecision;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InfluxDBService {

    private static final Logger logger = LoggerFactory.getLogger(InfluxDBService.class);

    @Autowired
    private InfluxDBClient influxDBClient;

    public void writeData(String measurement, Map<String, String> tags, Map<String, Object> fields) {
        // The timestamp is the wall clock at write time in milliseconds, so callers cannot supply
        // their own.
        Point point = Point.measurement(measurement)
                .setTags(tags)
                .setFields(fields)
                .setTimestamp(Instant.now().toEpochMilli(), WritePrecision.MS);
        try {
            influxDBClient.writePoint(point);
        } catch (Exception e) {
            logger.error("Failed to write data to the database.");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<Map<String, Object>> queryData(String sql) {
        // try-with-resources closes the row stream even if collecting fails.
        try (Stream<Map<String, Object>> mapStream = influxDBClient.queryRows(sql)) {
            List<Map<String, Object>> rows = mapStream.collect(Collectors.toList());
            logger.info("查询数据：{}", rows);
            return rows;
        } catch (Exception e) {
            logger.error("Failed to query data from the database.");
            e.printStackTrace();
        }
        // Reached only after a failure, so callers must check for null rather than an empty list.
        return null;
    }
}
