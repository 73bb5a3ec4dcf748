// Part of the host stand-in: the in-memory H2 database behind DB, its tables made from standin/schema.sql.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public final class Database {
    private static final String URL = "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1";

    private Database() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    /** Drops what the last run left, makes the tables anew, then runs the given statements. */
    public static void reset(List<String> statements) {
        try (InputStream in = Database.class.getResourceAsStream("/standin/schema.sql");
             Connection connection = connect();
             Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
            for (String sql : statements) {
                statement.execute(sql);
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
