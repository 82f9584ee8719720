package syvolia.server;

import syvolia.server.integration.HighscoreDAO;
import syvolia.server.integration.QuestionDAO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the plain-text replies for QuizService. Fields end with "|" and records end with "_". A
 * failure in getQuestions answers "1", and a failure in getHighscore answers "2".
 */
public class Command {

	private final String TEXT = "text";
	private final String WRONG1 = "wrong_1";
	private final String WRONG2 = "wrong_2";
	private final String RIGHT = "right_1";
	private final String ID = "id";
	private final String SCORE = "score";
	private final String USERNAME = "username";

	public String getQuestions(HttpServletRequest request) {
		// Returns String containing number of questions in data then
		// question-text, wrong-answer-1, wrong-answer-2, right-answer and then
		// new question. Fields separated with "|", questions with "_".
		String data = "";
		List<Map> questions = null;
		try {
			QuestionDAO questionDAO = new QuestionDAO();	//TODO should QuestionDAO be an attribute?
			// Gets questions with given theme and difficulty from QuestionDAO:
			questions = questionDAO.getQuestions(Integer.parseInt(request.getParameter("theme")),
					Integer.parseInt(request.getParameter("difficulty")));
		} catch (Exception e) {
			// Error message sent:
			return "1";
		}
		Map m = null;
		// Converts questions to String:
		data += questions.size() + "_";
		for (int i = 0; i < questions.size(); i++) {
			m = questions.get(i);
			// Every record ends with "|_". For example, two questions give
			// "2_q1|w1|w2|r1|_q2|w1|w2|r1|_".
			data += m.get(TEXT) + "|" + m.get(WRONG1) + "|" + m.get(WRONG2) + "|" + m.get(RIGHT) + "|_";
		}
		return data;
	}

	public String getHighscore(HttpServletRequest request) {
		Integer insertedKey = null;
		final String USER = "user";
		Integer score = null;
		String user = null;
		if (request.getParameter(SCORE) != null) {
			score = Integer.parseInt(request.getParameter(SCORE));
		}
		if(request.getParameter(USER) != null) {
			user = request.getParameter(USER);
		}
		List<Map> highscores = null;
		String data = "";
		HighscoreDAO highscoreDAO = null;
		try {
			highscoreDAO = new HighscoreDAO();
		} catch (Exception e) {
			//Error message sent:
			return "2";
		}
		int[] lastHighscore = null;
		// getHighscoreCount returns 10 when the count cannot be read, so a failed count leads to
		// the replacement branch instead of a plain insert.
		if (user != null && getHighscoreCount() < 10) {
			//Adds new highscore if there are not 10 highscores yet:
			try {
				// updateScore takes an int, so a user sent without a score unboxes null into a
				// NullPointerException, which is answered with "2".
				insertedKey = highscoreDAO.updateScore(0, user, score);
			} catch (Exception e) {
				//Error message sent:
				return "2";
			}
		} else {
			//Replaces the lowest highscore if the new score is higher:
			lastHighscore = getMinHighscore();
			if(lastHighscore != null) {
				// Only a strictly higher score replaces the lowest one. An equal score, or a
				// request missing user or score, changes nothing.
				if(user != null && score != null && score > lastHighscore[1]) {
					try {
						insertedKey = highscoreDAO.updateScore(lastHighscore[0], user, score);
					} catch (Exception e) {
						//Error message sent:
						return "2";
					}
				}
			}
		}
		if (highscoreDAO != null) {
			try {
				highscores = highscoreDAO.getHighscores();
			} catch (Exception e) {
				//Error message sent:
				return "2";
			}
		}
		Map m = null;
		//Converts highscores to String:
		for (int i = 0; i < highscores.size(); i++) {
			m = highscores.get(i);
			System.out.println("id = " + m.get("id"));
			data += m.get(USERNAME) + "|" + m.get(SCORE) + "|_";
			if(insertedKey != null) {
				// executeQuery returns every column as a String, so the id is compared with the
				// key's string form.
				if(m.get(ID).equals(insertedKey + "")) {
					// Drops the trailing "_" so the marker follows the row's last "|". For
					// example, "bob|50|_" becomes "bob|50|*_".
					data = data.substring(0,data.length()-1);
					data += "*_";
				}
			}
			System.out.println("data = " + data);
		}
		return data;
	}
	
	public int[] getMinHighscore() {
		// Return array containing highscore id and highscore, or null if error occurs.
		List<Map> lowestHighscore = null;
		int[] data = new int[2]; // Ex. data[0][1] = [2][20] = id 2, score 20.
		try {
			HighscoreDAO highscoreDAO = new HighscoreDAO();
			lowestHighscore = highscoreDAO.getMinHighscore();
			// The query sorts equal minimum scores by id descending, so the newest of them is
			// replaced. An empty table makes get(0) throw, which returns null.
			data[0] = Integer.parseInt(lowestHighscore.get(0).get(ID) + "");
			data[1] = Integer.parseInt(lowestHighscore.get(0).get(SCORE) + "");
		} catch (Exception e) {
			return null;
		}
		return data;
	}
	
	public int getHighscoreCount() {
		int data = 10;
		try {
			HighscoreDAO highscoreDAO = new HighscoreDAO();
			data = Integer.parseInt(highscoreDAO.getHighscoreCount().get(0).get("count") + "");
		} catch (Exception e) {
			e.printStackTrace();
			// Reports a full table on any failure, so no insert is made without the replacement
			// check.
			return 10;
		}
		return data;
	}

}
