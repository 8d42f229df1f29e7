/*
 * Builds the program's single EntityManagerFactory for a MariaDB database described by a
 * properties file on the classpath. When the database holds no tables, it creates the database and
 * loads schema.sql and data.sql into it. Settings and the factory are cached in static fields
 * behind synchronized methods, and close clears both so the next use reloads everything.
 */
package rs.evvinor.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Jedina fabrika EntityManager-a programa; pri prvom pozivu pravi bazu iz podesavanja
 * (sistemsko svojstvo nabavka.settings) i puni je iz schema.sql i data.sql kada nema tabela.
 */
public final class PzEntityManagerFactory {
	public static final String SETTINGS_PROPERTY = "nabavka.settings";
	private static Properties settings;
	private static PzEntityManagerFactory instance;
	private final EntityManagerFactory emf;

	/**
	 * The database is prepared before the JPA factory is created, so the persistence unit connects
	 * to a database that already exists; a missing user or password becomes an empty string.
	 */
	private PzEntityManagerFactory() throws SQLException, IOException {
		Properties s = getSettings();
		pripremiBazu(s);
		Map<String, Object> props = new HashMap<>();
		props.put("javax.persistence.jdbc.driver", "org.mariadb.jdbc.Driver");
		props.put("javax.persistence.jdbc.url", getUrl(s, s.getProperty("db.name")));
		props.put("javax.persistence.jdbc.user", s.getProperty("db.user", ""));
		props.put("javax.persistence.jdbc.password", s.getProperty("db.password", ""));
		emf = Persistence.createEntityManagerFactory("nabavka", props);
	}

	public static synchronized PzEntityManagerFactory getInstance() {
		if (instance == null) {
			try {
				instance = new PzEntityManagerFactory();
			} catch (SQLException | IOException e) {
				throw new IllegalStateException("Baza podataka nije dostupna: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	public static synchronized Properties getSettings() {
		if (settings == null) {
			// The default resource is nabavka.properties, read as UTF-8; a missing file or a read
			// error ends in IllegalStateException.
			String ime = System.getProperty(SETTINGS_PROPERTY, "nabavka.properties");
			Properties p = new Properties();
			try (InputStream in = PzEntityManagerFactory.class.getClassLoader().getResourceAsStream(ime)) {
				if (in == null) {
					throw new IllegalStateException("Nije pronadjen fajl podesavanja " + ime);
				}
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("Greska pri citanju podesavanja " + ime, e);
			}
			settings = p;
		}
		return settings;
	}

	/** Zatvara fabriku i zaboravlja podesavanja; sledeci getInstance() pocinje iznova. */
	public static synchronized void close() {
		if (instance != null && instance.emf.isOpen()) {
			instance.emf.close();
		}
		instance = null;
		settings = null;
	}

	/**
	 * With saBazom false the URL carries no database name, which pripremiBazu needs in order to
	 * create the database before it exists.
	 */
	public static Connection openConnection(boolean saBazom) throws SQLException {
		Properties s = getSettings();
		return DriverManager.getConnection(getUrl(s, saBazom ? s.getProperty("db.name") : ""),
				s.getProperty("db.user", ""), s.getProperty("db.password", ""));
	}

	public static String getDatabaseName() {
		String ime = getSettings().getProperty("db.name", "");
		// The name is placed between backquotes in CREATE DATABASE, so only letters, digits and
		// underscores are accepted.
		if (!ime.matches("[A-Za-z0-9_]+")) {
			throw new IllegalStateException("Neispravno ime baze: " + ime);
		}
		return ime;
	}

	public EntityManager createEm() {
		return emf.createEntityManager();
	}

	private static String getUrl(Properties s, String baza) {
		String params = s.getProperty("db.params", "");
		// For example, server "S", name "N" and params "p=1" give "SN?p=1"; empty params add no
		// question mark.
		return s.getProperty("db.server") + baza + (params.isEmpty() ? "" : "?" + params);
	}

	private static void pripremiBazu(Properties s) throws SQLException, IOException {
		String baza = getDatabaseName();
		try (Connection c = openConnection(false); Statement st = c.createStatement()) {
			st.execute("CREATE DATABASE IF NOT EXISTS `" + baza + "` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci");
		}
		try (Connection c = openConnection(true)) {
			// Scripts run only into a schema with zero tables, so a database that has any table is
			// not re-seeded.
			if (brojTabela(c, baza) == 0) {
				izvrsiSkript(c, "schema.sql");
				izvrsiSkript(c, "data.sql");
			}
		}
	}

	private static int brojTabela(Connection c, String baza) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?")) {
			ps.setString(1, baza);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * A statement ends at a line whose trimmed text ends in ";", and that semicolon is stripped
	 * before execution. Blank and "--" lines are skipped only between statements, and a trailing
	 * statement without ";" still runs.
	 */
	private static void izvrsiSkript(Connection c, String ime) throws SQLException, IOException {
		InputStream in = PzEntityManagerFactory.class.getClassLoader().getResourceAsStream(ime);
		if (in == null) {
			throw new IOException("Nije pronadjen skript " + ime);
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Statement st = c.createStatement()) {
			StringBuilder naredba = new StringBuilder();
			String red;
			while ((red = r.readLine()) != null) {
				String t = red.trim();
				if (naredba.length() == 0 && (t.isEmpty() || t.startsWith("--"))) {
					continue;
				}
				naredba.append(red).append('\n');
				if (t.endsWith(";")) {
					String sql = naredba.toString().trim();
					st.execute(sql.substring(0, sql.length() - 1));
					naredba.setLength(0);
				}
			}
			if (naredba.toString().trim().length() > 0) {
				st.execute(naredba.toString());
			}
		}
	}
}
