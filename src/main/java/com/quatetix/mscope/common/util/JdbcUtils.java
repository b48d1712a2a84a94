package com.quatetix.mscope.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Utility methods for the JavaSE {@link java.sql} package.
 */
public class JdbcUtils {

	private static final Logger log = Logger.getLogger(JdbcUtils.class);

	/**
	 * A null-safe {@link ResultSet} closing method that ignores exceptions.
	 */
	public static void closeResultSet(final ResultSet rs) {
		if (rs != null) {
			// Close failures are swallowed so cleanup in a finally block cannot hide the original
			// exception.
			try {
				rs.close();
			} catch (SQLException ignoredException) {
				// do nothing
			}
		}
	}

	/**
	 * A null-safe {@link Statement} closing method that ignores exceptions.
	 */
	public static void closeStatement(final Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException ignoredException) {
				// do nothing
			}
		}
	}

	/**
	 * A null-safe {@link Connection} closing method that ignores exceptions.
	 */
	public static void closeConnection(final Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException ignoredException) {
				// do nothing
			}
		}
	}

	/**
	 * Validates, or attempts to establish a connection to the given database
	 * URL with the given credentials.
	 */
	public static Connection validateConnection(Connection conn,
												final String uri, final String user, final String password) {
		// conn must not be null. The connection is kept only if "SELECT 1" returns a result set.
		// Any SQLException, or a false result, triggers a reconnect.
		boolean valid = false;
		Statement st = null;
		try {
			st = conn.createStatement();
			valid = st.execute("SELECT 1");
		} catch (SQLException e) {
			log.info("", e);
		} finally {
			// The probe statement is closed before the old connection is closed.
			closeStatement(st);
		}
		// we need a new connection, clean-up the old one
		if (!valid) {
			log.warn("JDBC connection not valid, trying to reconnect...");
			closeConnection(conn);
			try {
				// Callers must use the returned connection, because the passed one is already
				// closed at this point.
				conn = DriverManager.getConnection(uri, user, password);
			} catch (SQLException e) {
				// A failed reconnect surfaces as an unchecked exception.
				throw new RuntimeException("Error connecting ...", e);
			}
		}
		return conn;
	}
}
