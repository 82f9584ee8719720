-- Tables read by QuestionDAO and HighscoreDAO.
CREATE TABLE IF NOT EXISTS answer (
	id INT AUTO_INCREMENT PRIMARY KEY,
	text VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS question (
	id INT AUTO_INCREMENT PRIMARY KEY,
	text VARCHAR(255) NOT NULL,
	wrong_answer INT NOT NULL REFERENCES answer(id),
	wrong_answer2 INT NOT NULL REFERENCES answer(id),
	right_answer INT NOT NULL REFERENCES answer(id),
	theme_id INT NOT NULL,
	level INT NOT NULL
);

CREATE TABLE IF NOT EXISTS highscore (
	id INT AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(255),
	score INT NOT NULL
);
