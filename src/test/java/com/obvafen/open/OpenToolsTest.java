/*
 * Integration tests for OpenTools settlement against a database reached through jdbc.properties.
 * Each test empties the bet, match, odds, issue and config tables and inserts fixture matches and
 * game_bets rows through small helpers. It then runs dealOpen, open or a lower-level calculation
 * and reads back the settled columns. DataTools must hold the shared JdbcTemplate before any
 * OpenTools call, and connect sets it once for the class.
 */
package com.obvafen.open;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

// 需先运行 start-db.sh 启动数据库
class OpenToolsTest {

	private static JdbcTemplate jdbc;

	@BeforeAll
	static void connect() throws Exception {
		Properties p = new Properties();
		try (InputStream in = OpenToolsTest.class.getResourceAsStream("/jdbc.properties")) {
			p.load(in);
		}
		jdbc = new JdbcTemplate(new DriverManagerDataSource(p.getProperty("url"), p.getProperty("username"), p.getProperty("password")));
		DataTools.setJdbcTemplate(jdbc);
	}

	@BeforeEach
	void clear() {
		for (String table : new String[] {"game_bets", "football_match_info", "basketball_match_info", "digitalaward_state",
				"football_odds_info", "football_beijing_single_odds", "sys_configure"}) {
			// Clearing before each test keeps the fixed bet IDs and the counts in dealOpen's reply
			// independent of earlier tests.
			jdbc.update("delete from " + table);
		}
	}

	/**
	 * In these fixtures match_status 0 marks a finished match, 1 keeps it unfinished, and 3 makes
	 * its odds count as 1.
	 */
	private void football(String matchID, int oneType, int status, String result) {
		jdbc.update("insert into football_match_info (match_id, one_type_id, match_status, not_letball_result) values (?,?,?,?)",
				matchID, oneType, status, result);
	}

	// 让分盘口-5.5客队赢，大小分200.5为大
	private void basketball(String matchID, int status) {
		// These fixed results make G1 (home) and I1 (big over 200.5) win and H1 lose, as
		// BASKETBALL_WON shows.
		jdbc.update("insert into basketball_match_info (match_id, match_status, court_score_result, let_score, let_score_result,"
				+ " expect_total_score, big_small_score_result) values (?,?,'home','-5.5@+3.5','let_away@let_home','200.5','big')",
				matchID, status);
	}

	// 猜中n场的传统投注串 t1-X-3#...#tn-X-3
	private static String hits(int n) {
		String bet = "";
		for (int i = 1; i <= n; i++) {
			bet += (i > 1 ? "#" : "") + "t" + i + "-X-3";
		}
		return bet;
	}

	// 传统期号issue下n场赛果为3的比赛，编号t1..tn
	private String tradition(String issue, int n) {
		jdbc.update("insert into digitalaward_state (IssueName, match_state) values (?,1)", issue);
		for (int i = 1; i <= n; i++) {
			jdbc.update("insert into football_match_info (match_id, one_type_id, match_status, banner_number, match_result) values (?,2,0,?,'3')",
					"t" + i, issue);
		}
		return hits(n);
	}

	private void bet(int id, int type, String betType, String actionNo, String actionDataStr) {
		// orderId is "o" plus the id, which is the value the BetRecord and BBBetRecord openings
		// look up.
		jdbc.update("insert into game_bets (id, orderId, type, bet_type, action_no, action_data_str) values (?,?,?,?,?,?)",
				id, "o" + id, type, betType, actionNo, actionDataStr);
	}

	// 待开奖的竞彩、北单、篮球投注各一注
	private void footballBet(int id) {
		football("f1", 1, 0, "win");
		football("f2", 1, 0, "draw");
		// For 2x1 over f1,f2: the f1 win makes A3 at 2.10 the hit, the f2 draw makes A1 at 3.00
		// the hit, and times is 2.
		bet(id, 1, "2x1", "f1,f2", "f1-A3-2.10,f1-A1-3.20#f2-A1-3.00");
		jdbc.update("update game_bets set times=? where id=?", 2, id);
	}

	private void basketballBet(int id) {
		basketball("b1", 0);
		bet(id, 4, "1x1", "b1", "b1-G1-1.50,b1-H1-1.90-M5.5,b1-I1-1.80-200.5");
	}

	private String settled(int id) {
		// An untouched bet reads "0 0 0.00 0 null".
		Map<String, Object> r = jdbc.queryForMap("select is_cal,status,bonus,get_count,action_date_result from game_bets where id=?", id);
		return r.get("is_cal") + " " + r.get("status") + " " + r.get("bonus") + " " + r.get("get_count") + " " + r.get("action_date_result");
	}

	/**
	 * 25.20 = 2.10 × 3.00 × times 2 × 2, and get_count 2 = one winning combination × times 2,
	 * matching calculateWinSum's 18.9 × 2 × 2 = 75.6.
	 */
	private static final String FOOTBALL_WON = "1 1 25.20 2 f1-A3-2.10#f2-A1-3.00";
	/**
	 * 6.60 = (1.50 + 1.80) × 2 for the two hits of a 1x1 bet whose times is not set.
	 */
	private static final String BASKETBALL_WON = "1 1 6.60 2 b1-G1-1.50,b1-I1-1.80-200.5";

	@Test
	void dealOpenSettlesPendingBetsOfEveryType() {
		footballBet(1);
		basketballBet(4);
		football("f3", 3, 0, "lose");
		jdbc.update("insert into football_beijing_single_odds (associated_gameid, win, draw, lose) values ('f3',1.20,3.00,4.00)");
		bet(3, 3, "1x1", "f3", "f3-A0");
		jdbc.update("update game_bets set return_award_rate=? where id=?", "70", 3);
		bet(2, 2, "", "", tradition("26001", 9));
		jdbc.update("update game_bets set played_group_id=?, action_issue=? where id=?", 5, "26001", 2);
		bet(5, 1, "1x1", "f9", "f9-A3-2.00");
		// 状态为3的比赛赔率记为1，带参数的投注项保留参数；返奖率为空时按65%
		football("f5", 1, 3, "");
		bet(6, 1, "1x1", "f5", "f5-A3-2.10-M1");
		bet(7, 3, "1x1", "f3", "f3-A0");
		jdbc.update("update game_bets set return_award_rate=null where id=7");

		// The reply carries 7 and 1, which fits seven bets taken up and only bet 5 failing; the
		// other dealOpen tests fit the same reading.
		assertEquals("success@7@1", OpenTools.dealOpen("", ""));
		assertEquals(FOOTBALL_WON, settled(1));
		// Nine hits under played_group_id 5 record "1:1" but add nothing to bonus or get_count.
		assertEquals("1 1 0.00 0 1:1", settled(2));
		// 4.00 × 0.70 × 2 = 5.60, and the issued odd is written back onto the bet string.
		assertEquals("1 1 5.60 1 f3-A0-4.00", settled(3));
		assertEquals(BASKETBALL_WON, settled(4));
		// 1 × 2 = 2.00.
		assertEquals("1 1 2.00 1 f5-A3-1-M1", settled(6));
		// 4.00 × 0.65 × 2 = 5.20.
		assertEquals("1 1 5.20 1 f3-A0-4.00", settled(7));
		// 比赛没有赛果的投注记为异常
		Map<String, Object> noResult = jdbc.queryForMap("select is_cal,cal_msg from game_bets where id=5");
		assertEquals(2, noResult.get("is_cal"));
		assertTrue(noResult.get("cal_msg").toString().startsWith("调用开奖prepare方法异常：f9@"));
	}

	@Test
	void openSettlesEveryPendingBet() {
		footballBet(1);
		basketballBet(2);
		// open takes no arguments and still settles both pending bets.
		OpenTools.open();
		assertEquals(FOOTBALL_WON, settled(1));
		assertEquals(BASKETBALL_WON, settled(2));
	}

	@Test
	void dealOpenSettlesOneOrderOnceItsMatchesEnd() {
		footballBet(1);
		jdbc.update("update football_match_info set match_status=1 where match_id='f2'");
		// One unfinished match blocks the whole order: nothing is written and the reply is
		// HasNotEndMatch.
		assertEquals("HasNotEndMatch", OpenTools.dealOpen("BetRecord", "o1"));
		assertEquals("0 0 0.00 0 null", settled(1));

		jdbc.update("update football_match_info set match_status=0 where match_id='f2'");
		assertEquals("success@1@0", OpenTools.dealOpen("BetRecord", "o1"));
		assertEquals(FOOTBALL_WON, settled(1));

		basketballBet(2);
		// BBBetRecord selects a basketball order by the same orderId form.
		assertEquals("success@1@0", OpenTools.dealOpen("BBBetRecord", "o2"));
		assertEquals(BASKETBALL_WON, settled(2));
	}

	@Test
	void dealOpenSettlesTheBetsOnOneMatch() {
		footballBet(1);
		football("f4", 1, 0, "lose");
		bet(2, 1, "1x1", "f4", "f4-A3-1.50");
		basketballBet(3);

		// MatchRecord settles only bets that include f1, so bet 2 on f4 and the basketball bet
		// stay untouched.
		assertEquals("success@1@0", OpenTools.dealOpen("MatchRecord", "f1"));
		assertEquals(FOOTBALL_WON, settled(1));
		assertEquals("0 0 0.00 0 null", settled(2));
		assertEquals("success@1@0", OpenTools.dealOpen("BBMatchRecord", "b1"));
		assertEquals(BASKETBALL_WON, settled(3));
	}

	@Test
	void dealOpenSettlesOneTraditionalIssue() {
		bet(1, 2, "", "", tradition("26001", 9));
		jdbc.update("update game_bets set played_group_id=?, action_issue=? where id=?", 5, "26001", 1);
		// TradRecord takes the issue name rather than a bet or match ID.
		assertEquals("success@1@0", OpenTools.dealOpen("TradRecord", "26001"));
		assertEquals("1 1 0.00 0 1:1", settled(1));
	}

	private static String prizes(String betDataStr, int playType) {
		// getResultStr holds "@"-joined "n:m" pairs, or NotGet when nothing wins.
		return OpenTools.calculateWinSumTradition(betDataStr, playType).get("getResultStr").toString();
	}

	@Test
	void calculateWinSumTraditionCountsThePrizesOfEachPlayType() {
		// Under type 4, 13 hits give "1:0@2:1" and 14 give "1:1@2:0". Under type 5, a leading @
		// changes 10 hits' result from 1:10 to 1:9.
		assertEquals("1:0@2:1", prizes(hits(13), 4));
		assertEquals("1:1@2:0", prizes(hits(14), 4));
		assertEquals("1:10", prizes(hits(10), 5));
		assertEquals("1:9", prizes("@" + hits(10), 5));
		assertEquals("1:9", prizes(hits(9), 6));
		assertEquals("1:13", prizes(hits(13), 7));
		for (int playType : new int[] {4, 5, 6, 7}) {
			// Seven hits win nothing under any of the four play types.
			assertEquals("NotGet", prizes(hits(7), playType));
		}
	}

	private static Map<String, Object> result(String a) {
		return Map.<String, Object>of("A", a);
	}

	@Test
	void prepareKeepsTheHitsThatBetDataJSONTOStringTurnsBackIntoABetString() {
		JSONArray bet = JSONArray.fromObject("[{\"match_id\":\"m1\",\"fixedFlag\":\"0\",\"A\":[\"A3\",\"A1\"]},"
				+ "{\"match_id\":\"m2\",\"fixedFlag\":\"1\",\"A\":[\"A1\"]},{\"match_id\":\"m3\",\"fixedFlag\":\"0\",\"A\":[\"A3\",\"A0\"]}]");
		// A miss on a fixedFlag 1 match answers FixedNotGet. A miss that leaves an ordinary match
		// with no options answers NotGet.
		assertEquals("FixedNotGet", OpenTools.prepare(bet, "m2", result("win")));
		assertEquals("NotGet", OpenTools.prepare(JSONArray.fromObject("[{\"match_id\":\"m1\",\"fixedFlag\":\"0\",\"A\":[\"A1\"]}]"), "m1", result("win")));

		// A hit returns the array with the missed options dropped, so the calls chain; the fixed
		// match comes back from betDataJSONTOString prefixed with @.
		bet = (JSONArray) OpenTools.prepare(bet, "m1", result("win"));
		bet = (JSONArray) OpenTools.prepare(bet, "m2", result("draw"));
		bet = (JSONArray) OpenTools.prepare(bet, "m3", result("lose"));
		assertEquals("m1-A3#@m2-A1#m3-A0", OpenTools.betDataJSONTOString(bet));
	}

	@Test
	void calculateWinSumAddsEverySeriesWithTheFixedMatch() {
		Map<String, Object> betSeries = new HashMap<String, Object>();
		for (Map<String, Object> s : DataTools.getBetSeries()) {
			betSeries.put(s.get("series_id").toString(), s.get("series_list"));
		}
		Map<String, String> items = DataTools.getSelectItemMap();
		// 3x4 即2串1与3串1，@f1 预设在每个组合中：2.1*3 + 2.1*1.5 + 2.1*3*1.5 = 18.9
		Map<String, Object> r = OpenTools.calculateWinSum(null, "@f1-A3-2.10#f2-A1-3.00#f3-A0-1.50", betSeries, "3x4", "1", 1.0, 2, items);
		assertEquals(1, r.get("dealFlag"));
		assertEquals(75.6, r.get("getSum"));
		assertEquals(6, r.get("getCount"));

		// An empty bet string or an empty series type comes back as dealFlag 0 with a message
		// rather than an exception.
		r = OpenTools.calculateWinSum(null, "", betSeries, "2x1", "1", 1.0, 1, items);
		assertEquals(0, r.get("dealFlag"));
		assertEquals("数据异常：投注号码不能为空", r.get("dealMsg"));
		r = OpenTools.calculateWinSum(null, "f1-A3-2.10#f2-A1-3.00", betSeries, "", "1", 1.0, 1, items);
		assertEquals("数据异常：投注串类型不能为空", r.get("dealMsg"));
		// A zero odd is rejected, and the message names the match ID and the option.
		r = OpenTools.calculateWinSum(null, "f1-A3-0#f2-A1-3.00", betSeries, "2x1", "1", 1.0, 1, items);
		assertEquals(0, r.get("dealFlag"));
		assertEquals("数据异常：比赛ID：f1 当前选择玩法：A3:赔率为0", r.get("dealMsg"));
	}

	@Test
	void issuedOddsAreReadBackOntoTheBetString() {
		// A leading @ and comma-separated options are accepted. Each option keeps its issued odd
		// and any trailing parameter such as -M5.5.
		Map<String, Object> odds = OpenTools.getOddMapFromActionData("@m1-A3-2.10,m1-A1-3.20#m2-H1-1.90-M5.5");
		assertEquals("1", odds.get("dealFlag"));
		assertEquals("m1-A3-2.10#m2-H1-1.90-M5.5", OpenTools.getResultComWithOdd("@m1-A3#m2-H1", odds));

		// An option without an odd cannot be read back, so the result reports dealFlag "0".
		Map<String, Object> broken = OpenTools.getOddMapFromActionData("m1-A3");
		assertEquals("0", broken.get("dealFlag"));
		assertTrue(broken.get("dealMsg").toString().startsWith("获取出票时赔率异常"));
	}

	@Test
	void dataToolsLookups() {
		// With no northReturnAwardRate row the Beijing ratio defaults to 0.65, and an enabled row
		// of 70 gives 0.7.
		assertEquals(0.65, DataTools.getBDBackRatio());
		jdbc.update("insert into sys_configure (configure, sys_config1, on_off) values ('northReturnAwardRate', ?, 1)", "70");
		assertEquals(0.7, DataTools.getBDBackRatio());

		jdbc.update("insert into football_odds_info (associated_gameid, win, draw, lose) values ('f1',2.10,3.20,3.50),('f2',1.50,3.00,5.00)");
		jdbc.update("insert into football_beijing_single_odds (associated_gameid, win, draw, lose) values ('f1',2.40,3.60,4.00)");
		// Type 1 reads football_odds_info and type 3 reads the Beijing single table, both keyed by
		// associated_gameid; an empty ID list gives null.
		Map<String, Map<String, Object>> odds = DataTools.getOddsListByMatchIDS(1, "f1,f2");
		assertEquals(List.of("2.10", "1.50"), List.of(odds.get("f1").get("win").toString(), odds.get("f2").get("win").toString()));
		assertEquals("2.40", DataTools.getOddsListByMatchIDS(3, "f1").get("f1").get("win").toString());
		assertNull(DataTools.getOddsListByMatchIDS(1, ""));
	}
}
