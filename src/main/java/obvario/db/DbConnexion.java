package obvario.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connexion JDBC à la base de donnée : le driver est chargé par son nom, la connexion est ouverte
 * par DriverManager avec la chaine de connexion, le user et le password.
 */
public class DbConnexion {

    /** chaine de connexion à la base de donnée . */
    private String connectString;

    /** user . */
    private String user;

    /** password . */
    private String password;

    public void setDriver(String driver) throws ClassNotFoundException {
        // Loading the class lets the driver register itself with DriverManager. A name that is not
        // on the classpath throws ClassNotFoundException.
        Class.forName(driver);
    }

    public void setConnectString(String connectString) {
        this.connectString = connectString;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns null if the connection cannot be opened; the exception is printed.
     */
    public Connection getConnection() {
        try {
            // Fields never set are passed as null. Callers must test the result for null, because
            // the SQLException never reaches them.
            return DriverManager.getConnection(connectString, user, password);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
