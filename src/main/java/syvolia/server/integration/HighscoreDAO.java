package syvolia.server.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HighscoreDAO {
	
	private DatabaseConnector db;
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

	public int updateScore(int id, String username, int score) {
		// Deletes the highscore with the given id (if not 0), adds the new one and returns the highest highscore id.
		int last_inserted_key = 0;
		// Create connection:
		db = new DatabaseConnector();
		db.createConnection();
		// Delete old highscore:
		if(id != 0) {
			List<String> delete = new ArrayList<String>();
			delete.add(id + "");
			db.executeSQL(DELETE_SCORE, delete, false);
		}
		// Add new highscore:
		List<String> insert = new ArrayList<String>();
		insert.add(username);
		insert.add(score+"");
		db.executeSQL(INSERT_SCORE, insert, false);
		// Get id of newly added highscore:
		List results = db.executeQuery(SELECT_MAX_HIGHSCORE_ID, false);
		last_inserted_key = Integer.parseInt((String) ((Map) results.get(0)).get("id"));
		System.out.println("vika id: " + last_inserted_key);
		// Close connection:
		db.closeConnection();
		return last_inserted_key;
	}
	
}
