package syvolia.server.integration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HighscoreDAO {
	
	private DatabaseConnector db;
	/**
	 * Equal minimum scores come back newest id first, and callers use only the first row.
	 */
	private final String SELECT_MIN_HIGHSCORE =
			"SELECT id, score " +
			"FROM highscore " +
			"WHERE score = (SELECT MIN(score) FROM highscore) " +
			"ORDER BY id DESC;";
	private final String SELECT_HIGHSCORES =
			"SELECT id, username, score " +
			"FROM highscore " +
			"ORDER BY score DESC " +
			"LIMIT 0, 10;";
	private final String DELETE_SCORE =
			"DELETE FROM highscore WHERE id = ?;";
	private final String INSERT_SCORE =
			"INSERT INTO highscore (username, score) VALUES (?, ?)";
	private final String SELECT_MAX_HIGHSCORE_ID =
			"SELECT max(id) AS id from highscore";
	/**
	 * LAST_INSERT_ID is kept per connection, so it must run on the same connection as the insert,
	 * without autoconnect.
	 */
	private final String SELECT_LAST_INSERT_ID =
			"SELECT LAST_INSERT_ID() AS id";
	private final String SELECT_COUNT_HIGHSCORE =
			"SELECT count(id) AS count from highscore";
	
	public List<Map> getMinHighscore() {
		db = new DatabaseConnector();
		return db.executeQuery(SELECT_MIN_HIGHSCORE, true);
	}
	
	public List<Map> getHighscoreCount() {
		db = new DatabaseConnector();
		return db.executeQuery(SELECT_COUNT_HIGHSCORE, true);
	}
	
	public List<Map> getHighscores() {
		db = new DatabaseConnector();
		return db.executeQuery(SELECT_HIGHSCORES, true);
	}

	/**
	 * An id of 0 means insert only. Any other id deletes that row first, in the same transaction.
	 */
	public int updateScore(int id, String username, int score) throws SQLException {
		// Deletes the highscore with the given id (if not 0), adds the new one and returns the new one's id.
		int last_inserted_key = 0;
		// Create connection:
		db = new DatabaseConnector();
		db.createConnection();
		// One transaction, so that a failed add does not lose the deleted highscore:
		db.setAutocommit(false);
		try {
			// Delete old highscore:
			if(id != 0) {
				List<String> delete = new ArrayList<String>();
				delete.add(id + "");
				if(!db.executeSQL(DELETE_SCORE, delete, false)) {
					throw new SQLException("Highscore " + id + " was not deleted");
				}
			}
			// Add new highscore:
			List<String> insert = new ArrayList<String>();
			insert.add(username);
			insert.add(score+"");
			if(!db.executeSQL(INSERT_SCORE, insert, false)) {
				throw new SQLException("Highscore was not added");
			}
			// Get id of newly added highscore, as this connection inserted it:
			List<Map> results = db.executeQuery(SELECT_LAST_INSERT_ID, false);
			last_inserted_key = Integer.parseInt((String) results.get(0).get("id"));
			System.out.println("vika id: " + last_inserted_key);
			if(!db.commit()) {
				throw new SQLException("Highscore was not committed");
			}
		} finally {
			// Undo what was not committed and close connection:
			db.rollback();
			db.closeConnection();
		}
		return last_inserted_key;
	}
	
}
