/*
 * Holds the InfluxDB connection settings (server URL, access token, database name) that Spring
 * Boot binds from configuration keys under the influxdb3 prefix.
 */
package com.zy.component.influxdb.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The test's --influxdb3.url, --influxdb3.token and --influxdb3.database arguments bind here; keys
 * left unset stay null.
 */
@ConfigurationProperties(prefix = "influxdb3")
public class InfluxDBProperties {

    private String url;

    private String token;

    private String database;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }
}
