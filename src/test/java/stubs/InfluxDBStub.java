// Stand-in for an InfluxDB 3 server, for the tests only; it is not InfluxDB. It keeps written
// lines in H2 and answers SQL over Arrow Flight, both on one port.
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.linecorp.armeria.server.Server;
import com.linecorp.armeria.server.annotation.Post;
import com.linecorp.armeria.server.grpc.GrpcService;
import java.sql.*;
import org.apache.arrow.adapter.jdbc.*;
import org.apache.arrow.flight.*;
import org.apache.arrow.memory.*;
import org.apache.arrow.vector.VectorSchemaRoot;

/**
 * The same object serves HTTP writes and, as the Flight producer behind the gRPC service, queries,
 * so both share one H2 connection.
 */
public class InfluxDBStub extends NoOpFlightProducer {

    private final BufferAllocator allocator = new RootAllocator();

    /**
     * DATABASE_TO_LOWER lets unquoted names such as cpu match in any case.
     */
    private final Connection db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE");

    private final Server server = Server.builder().annotatedService(this).service(GrpcService.builder()
            .addService(FlightGrpcUtils.createFlightService(allocator, this, null, null)).build()).build();

    public InfluxDBStub() throws SQLException {
        // Blocks until listening, so port() is valid once the constructor returns.
        server.start().join();
    }

    public int port() {
        return server.activeLocalPort();
    }

    public void stop() {
        server.stop().join();
    }

    @Post("/api/v2/write")
    public void write(String body) throws SQLException {
        for (String line : body.split("\n")) {
            // The table is the text before the first comma or space, e.g. 'cpu' from 'cpu,host=a
            // usage=0.5 123'.
            String table = line.split("[, ]")[0];
            db.createStatement().execute("CREATE TABLE IF NOT EXISTS " + table + " (line VARCHAR)");
            PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " VALUES (?)");
            insert.setString(1, line);
            insert.execute();
        }
    }

    @Override
    public void getStream(CallContext context, Ticket ticket, ServerStreamListener listener) {
        // Runs the ticket's JSON sql_query field and sends only the first Arrow batch; any failure
        // reaches the client as INTERNAL.
        try (ResultSet rows = db.createStatement().executeQuery(
                new ObjectMapper().readTree(ticket.getBytes()).get("sql_query").asText());
                ArrowVectorIterator batches = JdbcToArrow.sqlToArrowVectorIterator(rows, allocator);
                VectorSchemaRoot root = batches.next()) {
            listener.start(root);
            listener.putNext();
            listener.completed();
        } catch (Exception e) {
            listener.error(CallStatus.INTERNAL.withDescription(e.getMessage()).toRuntimeException());
        }
    }
}
