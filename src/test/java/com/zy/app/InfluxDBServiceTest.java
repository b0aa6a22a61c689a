/*
 * Starts a Spring Boot context aimed at a local stub server, then checks three things: written
 * points read back through SQL, a query on an absent table yields null, and a write after the
 * server stops throws.
 */
package com.zy.app;

import static org.junit.jupiter.api.Assertions.*;

import com.zy.component.influxdb.service.InfluxDBService;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import stubs.InfluxDBStub;

@SpringBootApplication
class InfluxDBServiceTest {

    @Test
    void writesAndQueries() throws Exception {
        InfluxDBStub stub = new InfluxDBStub();
        // The arguments point the service at the stub's real port, and try-with-resources closes
        // the context even when an assertion fails.
        try (ConfigurableApplicationContext context = SpringApplication.run(InfluxDBServiceTest.class,
                "--influxdb3.url=http://localhost:" + stub.port(), "--influxdb3.token=t",
                "--influxdb3.database=db")) {
            InfluxDBService service = context.getBean(InfluxDBService.class);
            service.writeData("cpu", Map.of("host", "a"), Map.of("usage", 0.5));
            service.writeData("cpu", Map.of("host", "b"), Map.of("usage", 1.5));
            String rows = String.valueOf(service.queryData("SELECT line FROM cpu"));
            // Each stored row is the sent line ending in a run-dependent number, which the regex
            // replaces, so 'usage=0.5 123}' becomes 'usage=0.5 T}'.
            assertEquals("[{line=cpu,host=a usage=0.5 T}, {line=cpu,host=b usage=1.5 T}]",
                    rows.replaceAll(" \\d+}", " T}"));
            // Nothing was written to disk, so the stub's query fails on the missing table; the
            // service must turn that into null.
            assertNull(service.queryData("SELECT line FROM disk"));
            // With the stub stopped, the next write cannot connect and must surface as a
            // RuntimeException.
            stub.stop();
            assertThrows(RuntimeException.class, () -> service.writeData("cpu", Map.of(),
                    Map.of("usage", 1)));
        }
    }
}
