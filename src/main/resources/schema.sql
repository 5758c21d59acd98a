-- 开奖所用的表，列名与DataTools、OpenTools中的SQL一致
CREATE TABLE game_bets (
	id INT AUTO_INCREMENT PRIMARY KEY,
	orderId VARCHAR(64) NOT NULL DEFAULT '',
	type INT NOT NULL DEFAULT 1,
	bet_type VARCHAR(255) NOT NULL DEFAULT '',
	played_group_id INT NOT NULL DEFAULT 0,
	action_no VARCHAR(2000) NOT NULL DEFAULT '',
	action_issue VARCHAR(32) NULL,
	action_data_str TEXT NOT NULL DEFAULT '',
	action_data TEXT NOT NULL DEFAULT '',
	times INT NOT NULL DEFAULT 1,
	return_award_rate VARCHAR(16) NULL DEFAULT '',
	status INT NOT NULL DEFAULT 0,
	is_cal INT NOT NULL DEFAULT 0,
	cal_time DATETIME NULL,
	cal_msg TEXT NULL,
	bonus DECIMAL(14,2) NOT NULL DEFAULT 0,
	get_count INT NOT NULL DEFAULT 0,
	action_date_result TEXT NULL
);

CREATE TABLE football_match_info (
	match_id VARCHAR(32) PRIMARY KEY,
	match_status INT NOT NULL DEFAULT 1,
	one_type_id INT NOT NULL DEFAULT 1,
	banner_number VARCHAR(32) NOT NULL DEFAULT '',
	match_result VARCHAR(32) NOT NULL DEFAULT '',
	home_score_tradition VARCHAR(32) NOT NULL DEFAULT '',
	away_score_tradition VARCHAR(32) NOT NULL DEFAULT '',
	half_result_tratidion VARCHAR(32) NOT NULL DEFAULT '',
	full_result_tradition VARCHAR(32) NOT NULL DEFAULT '',
	not_letball_result VARCHAR(32) NOT NULL DEFAULT '',
	letball_result VARCHAR(32) NOT NULL DEFAULT '',
	half_court_result VARCHAR(32) NOT NULL DEFAULT '',
	court_score_result VARCHAR(32) NOT NULL DEFAULT '',
	total_goal_result VARCHAR(32) NOT NULL DEFAULT '',
	up_down_result VARCHAR(32) NOT NULL DEFAULT '',
	court_score_result_bj VARCHAR(32) NOT NULL DEFAULT ''
);

CREATE TABLE basketball_match_info (
	match_id VARCHAR(32) PRIMARY KEY,
	match_status INT NOT NULL DEFAULT 1,
	one_type_id INT NOT NULL DEFAULT 4,
	let_score VARCHAR(255) NOT NULL DEFAULT '',
	expect_total_score VARCHAR(255) NOT NULL DEFAULT '',
	court_score_result VARCHAR(32) NOT NULL DEFAULT '',
	let_score_result VARCHAR(255) NOT NULL DEFAULT '',
	big_small_score_result VARCHAR(255) NOT NULL DEFAULT '',
	win_score_result VARCHAR(32) NOT NULL DEFAULT ''
);

-- 传统期号，match_state=1 表示该期可开奖
CREATE TABLE digitalaward_state (
	IssueName VARCHAR(32) PRIMARY KEY,
	match_state INT NOT NULL DEFAULT 0
);

CREATE TABLE bet_series (
	series_id VARCHAR(32) PRIMARY KEY,
	series_list VARCHAR(255) NOT NULL DEFAULT ''
);

-- itemID为赛果代码及赔率列名，rxp1为投注串中的选项代码
CREATE TABLE code_library (
	codeID VARCHAR(32) NOT NULL,
	itemID VARCHAR(32) NOT NULL,
	rxp1 VARCHAR(32) NOT NULL
);

CREATE TABLE sys_configure (
	configure VARCHAR(64) PRIMARY KEY,
	sys_config1 VARCHAR(255) NOT NULL DEFAULT '',
	on_off INT NOT NULL DEFAULT 1
);

CREATE TABLE football_odds_info (
	associated_gameid VARCHAR(32) PRIMARY KEY,
	win DECIMAL(10,2) NOT NULL DEFAULT 0,
	draw DECIMAL(10,2) NOT NULL DEFAULT 0,
	lose DECIMAL(10,2) NOT NULL DEFAULT 0
);

CREATE TABLE football_beijing_single_odds LIKE football_odds_info;

INSERT INTO code_library (codeID, itemID, rxp1) VALUES
	('QuizType', 'win', 'A3'), ('QuizType', 'draw', 'A1'), ('QuizType', 'lose', 'A0'),
	('QuizBasket', 'home', 'G1'), ('QuizBasket', 'away', 'G2'),
	('QuizBasket', 'let_home', 'H1'), ('QuizBasket', 'let_away', 'H2'),
	('QuizBasket', 'big', 'I1'), ('QuizBasket', 'small', 'I2');

INSERT INTO bet_series (series_id, series_list) VALUES
	('1x1', '1'), ('2x1', '2'), ('3x1', '3'), ('3x4', '2,3');
