package com.brametix.dbs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.config.AppDirConfig;

/**
 * The library database: one embedded H2 file "brametix" in the application's db folder. The schema
 * (resource /db/schema.sql) is run when the connection is opened. When the db folder changes (the
 * home folder property is changed, e.g. by tests) the database is opened again on the new folder.
 */
public class AMDB {

	private static final Logger logger = LoggerFactory.getLogger(AMDB.class);

	private static final MovieFileDB movieFileDB = new MovieFileDB();

	private static Connection connection;
	private static String openedDirPath;

	private AMDB() {
	}

	public static MovieFileDB getMovieFileDB() {
		return movieFileDB;
	}

	/** The shared connection to the library database, opened (and its schema created) on first use. */
	public static synchronized Connection getConnection() throws SQLException {
		String dirPath = AppDirConfig.getInstance().getDBDirPath();
		if (connection != null && !connection.isClosed() && dirPath.equals(openedDirPath)) {
			return connection;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.warn("closing the previous database failed", e);
			}
			connection = null;
		}
		String url = "jdbc:h2:file:" + dirPath.replace('\\', '/') + "/brametix";
		// Inside OSGi DriverManager may not see the H2 driver, so it is used directly.
		Connection conn = new org.h2.Driver().connect(url, new Properties());
		try {
			createSchema(conn);
		} catch (SQLException | IOException e) {
			conn.close();
			throw new SQLException("creating the library schema failed", e);
		}
		logger.info("library database opened: {}", url);
		connection = conn;
		openedDirPath = dirPath;
		return connection;
	}

	private static void createSchema(Connection conn) throws IOException, SQLException {
		String script;
		try (InputStream in = AMDB.class.getResourceAsStream("/db/schema.sql")) {
			if (in == null) {
				throw new IOException("resource /db/schema.sql not found");
			}
			// "--" comment lines are dropped before the script is split at ";"
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
		}
		try (Statement st = conn.createStatement()) {
			for (String sql : script.split(";")) {
				String stmt = sql.trim();
				if (!stmt.isEmpty()) {
					st.execute(stmt);
				}
			}
		}
	}
}
