package stubs.neo4j;

/*
 * Stand-in for the outside Neo4j server (not part of the program): runs the real Neo4j 5.26.0 Community
 * database embedded, with Bolt on 127.0.0.1:7687 (env NEO4J_BOLT_PORT overrides the port), data under
 * $ARCHIVES_DATA/neo4j (default <repo>/data/neo4j), authentication on. At every start the user of
 * neo4j.username gets the password of neo4j.password (env NEO4J_USERNAME / NEO4J_PASSWORD, defaults as in
 * application.yml: neo4j / archives-neo4j). SIGTERM shuts the database down cleanly.
 */

import org.neo4j.configuration.GraphDatabaseSettings;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Neo4jLauncher {

    public static void main(String[] args) throws Exception {
        String data = System.getenv().getOrDefault("ARCHIVES_DATA", Path.of("data").toAbsolutePath().toString());
        Path home = Path.of(data, "neo4j").toAbsolutePath();
        int port = Integer.parseInt(System.getenv().getOrDefault("NEO4J_BOLT_PORT", "7687"));
        String user = System.getenv().getOrDefault("NEO4J_USERNAME", "neo4j");
        String password = System.getenv().getOrDefault("NEO4J_PASSWORD", "archives-neo4j");

        DatabaseManagementService dbms = new DatabaseManagementServiceBuilder(home)
                .setConfig(BoltConnector.enabled, true)
                .setConfig(BoltConnector.listen_address, new SocketAddress("127.0.0.1", port))
                .setConfig(BoltConnector.encryption_level, BoltConnector.EncryptionLevel.DISABLED)
                .setConfig(GraphDatabaseSettings.auth_enabled, true)
                .build();

        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            dbms.shutdown();
            stopped.countDown();
        }, "neo4j-shutdown"));

        // Embedded transactions run with full rights, so the password is set through the system database.
        var system = dbms.database(GraphDatabaseSettings.SYSTEM_DATABASE_NAME);
        boolean exists = system.executeTransactionally("SHOW USERS YIELD user WHERE user = $u RETURN count(*) AS c",
                Map.of("u", user), r -> ((Number) r.next().get("c")).longValue() > 0);
        system.executeTransactionally((exists ? "ALTER USER " : "CREATE USER ") + "`" + user.replace("`", "``")
                + "` SET PASSWORD $p CHANGE NOT REQUIRED", Map.of("p", password));

        System.out.println("Neo4j " + home + " bolt://127.0.0.1:" + port + " user " + user);
        stopped.await();
    }
}
