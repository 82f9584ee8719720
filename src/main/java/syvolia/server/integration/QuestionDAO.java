/*
 * Fetches up to ten questions in random order for one theme and level, each as a map of the
 * question text and its three answer texts.
 */
package syvolia.server.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionDAO {
	
	private DatabaseConnector db;
	private final String SELECT_QUESTIONS =
		"SELECT q.text AS text, w.text AS wrong_1, w2.text AS wrong_2, r.text AS right_1" +
		" FROM question q " +
		"JOIN answer w ON q.wrong_answer = w.id " +
		"JOIN answer w2 ON q.wrong_answer2 = w2.id " +
		"JOIN answer r ON q.right_answer = r.id " +
		"WHERE q.theme_id LIKE ? AND q.level = ? " +
		"ORDER BY RAND() " +
		"LIMIT 0,10";
	
	public List<Map> getQuestions(int theme, int difficulty) {
		db = new DatabaseConnector();
		List<String> params = new ArrayList<String>();
		// Both values are bound as strings to the LIKE and = placeholders; the "%" wildcard makes
		// theme 3 match any non-null theme_id.
		if(theme == 3) {
			params.add("%"); //Mixed theme will pick from all themes.
		} else {
			params.add(theme+"");
		}
		params.add(difficulty+"");
		return db.executeQuery(SELECT_QUESTIONS, params, true);
	}
	
}
