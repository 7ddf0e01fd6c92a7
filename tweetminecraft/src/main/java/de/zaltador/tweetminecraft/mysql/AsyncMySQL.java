/*
 * Runs SQL update statements on a single background thread over one MySQL connection. The
 * connection is opened in the constructor and checked again before each statement.
 */
package de.zaltador.tweetminecraft.mysql;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncMySQL {

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private MySQL mySQL;

    public AsyncMySQL(String host, String port, String user, String pass, String db) {
        mySQL = new MySQL(host, port, user, pass, db);
        mySQL.openConnection();
    }

    //run a statement off the calling thread
    public void update(String statement) {
        // With one worker thread, statements run in the order they were submitted; a failing
        // statement is printed and the next one still runs.
        executor.execute(() -> {
            mySQL.checkConnection();
            try (Statement st = mySQL.getConnection().createStatement()) {
                st.executeUpdate(statement);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    public MySQL getMySQL() {
        return mySQL;
    }
}
