package de.zaltador.tweetminecraft.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQL {

    private String host;
    private String port;
    private String user;
    private String pass;
    private String db;
    private Connection connection;

    public MySQL(String host, String port, String user, String pass, String db) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.db = db;
    }

    public Connection openConnection() {
        try {
            // If this fails, the error is printed and the previous connection, or null on a first
            // failure, is returned.
            connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + db, user, pass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return connection;
    }

    //reopen a closed or dropped connection
    public void checkConnection() {
        try {
            // isValid waits up to 5 seconds and fails for a closed connection, so one closed
            // elsewhere is replaced here.
            if (connection == null || !connection.isValid(5)) {
                openConnection();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Connection getConnection() {
        return connection;
    }
}
