/*
 * Registers an InfluxDB 3 client bean built from the bound InfluxDBProperties and imports
 * InfluxDBService, which receives that client by injection. The configuration applies when
 * influxdb3.enabled is absent or equals "true".
 */
package com.zy.component.influxdb.config;

import com.influxdb.v3.client.InfluxDBClient;
import com.zy.component.influxdb.properties.InfluxDBProperties;
import com.zy.component.influxdb.service.InfluxDBService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * InfluxDB 自动装配类
 */
@Configuration
@ConditionalOnProperty(value = "influxdb3.enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(InfluxDBProperties.class)
@Import(InfluxDBService.class)
public class InfluxDBAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(InfluxDBAutoConfiguration.class);

    /**
     * Spring calls close on the client when the context shuts down.
     */
    @Bean(destroyMethod = "close")
    public InfluxDBClient influxDBClient(InfluxDBProperties influxDBProperties) throws Exception {
        // The token must be non-null, or toCharArray throws and bean creation fails.
        return InfluxDBClient.getInstance(influxDBProperties.getUrl(),
                influxDBProperties.getToken().toCharArray(),
                influxDBProperties.getDatabase());
    }

}
