/*
 * Integration tests that call the running quiz service over HTTP and seed or clear its MariaDB
 * tables directly through JDBC. Every call goes through request, which fails the test unless the
 * status is 200 and returns the trimmed body. Seeded questions get level 99, so they can be
 * deleted and queried apart from other rows. Each test starts with an empty highscore table
 * because emptyHighscores runs first. Replies are checked as records ending in underscores, with
 * fields separated by pipes.
 */
package syvolia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

/**
 * Posts to QuizService in the Tomcat that mvn verify starts, on the database of META-INF/context.xml.
 */
public class QuizServiceIT {

	private static final String URL = "http://localhost:8080/quiz/QuizService";
	private static final int LEVEL = 99; // Only the questions of these tests have this level.

	private Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/quiz", "quiz", "quiz");
	}

	private String request(String method, String body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(URL).openConnection();
		http.setRequestMethod(method);
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, http.getResponseCode());
		// The \A delimiter makes the whole stream one token; an empty body has no token and yields
		// "".
		try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next().trim() : "";
		}
	}

	private String post(String body) throws IOException {
		return request("POST", body);
	}

	private void addScore(String user, int score) throws SQLException {
		try (Connection c = connect();
				PreparedStatement s = c.prepareStatement("INSERT INTO highscore (username, score) VALUES (?, ?)")) {
			s.setString(1, user);
			s.setInt(2, score);
			s.executeUpdate();
		}
	}

	/**
	 * Inserts three answers first and keeps their generated keys in order, so ids[0] and ids[1]
	 * become the wrong answers and ids[2] the right one; for text "A1" the answers are
	 * "A1-wrong1", "A1-wrong2" and "A1-right".
	 */
	private void addQuestion(Connection c, String text, int theme) throws SQLException {
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			try (PreparedStatement s = c.prepareStatement("INSERT INTO answer (text) VALUES (?)",
					Statement.RETURN_GENERATED_KEYS)) {
				s.setString(1, text + (i < 2 ? "-wrong" + (i + 1) : "-right"));
				s.executeUpdate();
				try (ResultSet keys = s.getGeneratedKeys()) {
					// The cursor starts before the first row, so next() must be called before
					// reading the key.
					keys.next();
					ids[i] = keys.getInt(1);
				}
			}
		}
		try (PreparedStatement s = c.prepareStatement("INSERT INTO question "
				+ "(text, wrong_answer, wrong_answer2, right_answer, theme_id, level) VALUES (?, ?, ?, ?, ?, ?)")) {
			s.setString(1, text);
			s.setInt(2, ids[0]);
			s.setInt(3, ids[1]);
			s.setInt(4, ids[2]);
			s.setInt(5, theme);
			s.setInt(6, LEVEL);
			s.executeUpdate();
		}
	}

	/**
	 * Runs before each test, so highscore checks never see rows left by an earlier test.
	 */
	@Before
	public void emptyHighscores() throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM highscore");
		}
	}

	/**
	 * Checks the count prefix, then drops two characters (a one-digit count and its underscore)
	 * and splits the rest; "2_x_y_" gives {x, y}, since split drops the trailing empty piece. A
	 * set makes the check independent of question order.
	 */
	private HashSet<String> questions(String data, int count) {
		assertTrue(data, data.startsWith(count + "_"));
		return new HashSet<>(Arrays.asList(data.substring(2).split("_")));
	}

	@Test
	public void questionsOfOneThemeAndOfAllThemes() throws IOException, SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			// Removes level-99 questions from earlier runs so the expected sets stay exact.
			s.executeUpdate("DELETE FROM question WHERE level = " + LEVEL);
			addQuestion(c, "A1", 1);
			addQuestion(c, "A2", 1);
			addQuestion(c, "B1", 2);
		}
		String a1 = "A1|A1-wrong1|A1-wrong2|A1-right|", a2 = "A2|A2-wrong1|A2-wrong2|A2-right|";
		String b1 = "B1|B1-wrong1|B1-wrong2|B1-right|";
		assertEquals(new HashSet<>(Arrays.asList(a1, a2)),
				questions(post("function=getquestions&theme=1&difficulty=" + LEVEL), 2));
		// Theme 3 is expected to return questions of both themes 1 and 2.
		assertEquals(new HashSet<>(Arrays.asList(a1, a2, b1)),
				questions(post("function=getquestions&theme=3&difficulty=" + LEVEL), 3));
		assertEquals("1", post("function=getquestions&theme=1"));
	}

	@Test
	public void emptyListThenStoredScoreMarked() throws IOException {
		assertEquals("", post("function=gethighscores"));
		assertEquals("2", post("function=gethighscores&user=bob"));
		assertEquals("ann|5|*_", post("function=gethighscores&user=ann&score=5"));
		assertEquals("bob|7|*_ann|5|_", post("function=gethighscores&user=bob&score=7"));
		assertEquals("bob|7|_ann|5|_", post("function=gethighscores"));
	}

	@Test
	public void fullListReplacesOnlyItsLowest() throws Exception {
		// Fills the table with ten scores, 10 to 100.
		for (int i = 1; i <= 10; i++) {
			addScore("p" + i, i * 10);
		}
		String data = post("function=gethighscores&user=low&score=5");
		assertFalse(data, data.contains("low") || data.contains("*"));
		assertTrue(data, data.endsWith("p1|10|_"));
		// A score without a user is expected to leave the list unchanged.
		assertEquals(data, post("function=gethighscores&score=55"));
		data = post("function=gethighscores&user=top&score=200");
		// 200 enters first, p1 with 10 drops out, and the list stays at ten records.
		assertTrue(data, data.startsWith("top|200|*_p10|100|_"));
		assertTrue(data, data.endsWith("p2|20|_") && !data.contains("p1|"));
		assertEquals(10, data.split("_").length);
	}

	@Test
	public void getIsRefused() throws IOException {
		assertEquals("This service is only provided in POST", request("GET", null));
	}

}
