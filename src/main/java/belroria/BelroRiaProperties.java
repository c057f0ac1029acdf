/*
 * Lazily builds one shared settings object that loads belroria.properties from the classpath root
 * and creates a MariaDB DataSource from its db.url, db.user and db.password entries. getInstance
 * builds it on the first call under the class lock. The getters then read the loaded Properties,
 * and each named-key getter returns null when its key is absent.
 */
package belroria;

import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The settings of belroria.properties (on the classpath), read once.
 */
public class BelroRiaProperties {
    private static BelroRiaProperties __instance;

    /**
     * The method is synchronized so that two first callers cannot both build an instance; later
     * calls take the lock and only return the field.
     */
    public static synchronized BelroRiaProperties getInstance() {
        if (__instance == null) {
            __instance = new BelroRiaProperties();
        }
        return __instance;
    }

    Properties props = new Properties();
    DataSource dataSource;

    private BelroRiaProperties() {
        // A missing resource gives a null stream, which makes load throw. That, and any load or
        // DataSource failure, becomes an unchecked RuntimeException, so getInstance throws and
        // __instance stays null for the next attempt.
        try (InputStream in = BelroRiaProperties.class.getResourceAsStream("/belroria.properties")) {
            props.load(in);
            MariaDbDataSource ds = new MariaDbDataSource(getProperty("db.url", null));
            ds.setUser(getProperty("db.user", null));
            // An absent password becomes the empty string, while an absent url or user is passed
            // on as null.
            ds.setPassword(getProperty("db.password", ""));
            dataSource = ds;
        } catch (Exception e) {
            throw new RuntimeException("Could not read belroria.properties", e);
        }
    }

    public String getProperty(String name, String defaultValue) {
        return props.getProperty(name, defaultValue);
    }

    public DataSource getDataSourceObject() {
        return dataSource;
    }

    public String getBelroRiaWebBase() {
        return getProperty("web.base", null);
    }

    public String getBelroRiaHomeURI() {
        return getProperty("home.uri", null);
    }

    public String getStaticDir() {
        return getProperty("static.dir", null);
    }

    public String getStaticLibraryDir() {
        return getProperty("static.library.dir", null);
    }

    public String getStaticBookIndexesDir() {
        return getProperty("static.book.indexes.dir", null);
    }

    public String getVelocityTemplateDir() {
        return getProperty("velocity.load.dir", null);
    }
}
