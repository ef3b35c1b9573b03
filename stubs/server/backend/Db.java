// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;

/**
 * The stand-in's data: a private in-memory H2 database made from schema.sql and seed.sql.
 * Unquoted names are lower case, so row maps are keyed by the plain column names.
 */
public class Db {
	private final Connection conn;

	Db() throws Exception {
		// H2's driver directly: DriverManager only offers drivers its caller's class loader can see,
		// and each test sandbox has its own loader
		conn = new org.h2.Driver().connect("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE", new Properties());
		run("schema.sql");
		run("seed.sql");
	}

	private void run(String name) throws Exception {
		try (Reader in = new InputStreamReader(Db.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
			RunScript.execute(conn, in);
		}
	}

	/** The rows of a parameterised query, each a column-name map in select order. */
	public synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/** The first row of a query, or null. */
	public Map<String, Object> row(String sql, Object... args) throws SQLException {
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The number a one-value query gives, e.g. "select count(*) n from ...". */
	public int count(String sql, Object... args) throws SQLException {
		return ((Number) row(sql, args).get("n")).intValue();
	}

	/** Runs an insert, update or delete; returns the count of rows changed. */
	public synchronized int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = prepare(sql, args)) {
			return st.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement st = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
		return st;
	}

	synchronized void close() throws SQLException {
		conn.close();
	}
}
