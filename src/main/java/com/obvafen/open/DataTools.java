/*
 * Static helpers that feed a bet-settlement process with database rows, all through one shared
 * JdbcTemplate. setJdbcTemplate must install that template before any other method runs.
 * getBetList selects unsettled bets whose linked matches are all in status 0 or 3. The result and
 * odds lookups return rows keyed by match or game id so those bets can be checked, and dealSuccess
 * or dealError write the outcome back to game_bets. The bet-series and quiz-item lookup tables are
 * read once into static fields and served from them on later calls.
 */
package com.obvafen.open;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

public class DataTools {

	/**
	 * Cached rows of bet_series; getBetSeries refills it whenever it is null or empty.
	 */
	private static List<Map<String,Object>> betSeries;
	/**
	 * Cache from rxp1 to itemID, built by getSelectItemMap.
	 */
	private static Map<String,String> selectItemMap;
	/**
	 * Cache from prefixed itemID to rxp1, built by getSelectItemMap1.
	 */
	private static Map<String,String> selectItemMap1;
	/**
	 * Used by every query here; it stays null until setJdbcTemplate is called, so any earlier call
	 * throws NullPointerException.
	 */
	private static JdbcTemplate jdbcTemplate;
	public static void dealError(String betid,String errorMsg){
		// Sets is_cal=2 rather than 1, so the is_cal!=1 filters in getBetList still select this
		// bet on a later run.
		jdbcTemplate.update("update game_bets set is_cal=2,cal_time=NOW(),cal_msg=? where id=?",errorMsg,betid);
	}
	
	public static void dealSuccess(String betid,int status,double bonus,int get_count,String action_date_result,String lotteryType){
		// Both branches set is_cal=1, which drops the bet from every getBetList query. Only
		// lotteryType "1" also writes bonus and get_count; any other value, null included, leaves
		// those columns as they were.
		if("1".equals(lotteryType)){
			jdbcTemplate.update("update game_bets set is_cal=1,status=?,bonus=?,get_count=?,action_date_result=?,cal_time=NOW()  where id=?",status,bonus,get_count,action_date_result,betid);
		}else{
			jdbcTemplate.update("update game_bets set is_cal=1,status=?,action_date_result=?,cal_time=NOW()  where id=?",status,action_date_result,betid);
		}
		
	}
 	/**
 	 * Each subquery uses find_in_set over the comma list in action_no to count linked matches
 	 * whose status is outside 0 and 3. It keeps the bet only when that count is zero, so one
 	 * unfinished match holds back the whole bet.
 	 */
 	public static List<Map<String,Object>> getBetList(String openType,String openID){
		String filter="";
 		// With both arguments empty, it gathers every pending bet of types 1 and 3 (football),
 		// type 2 (joined to digitalaward_state with match_state=1) and type 4 (basketball).
 		if("".equals(openType) &&"".equals(openID)){
 			List<Map<String,Object>> footballBets=jdbcTemplate.queryForList("select * from game_bets a where status!=2 and  type in (1,3) and  is_cal!=1 "
 					+ "and (select count(*) from football_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0");
 			List<Map<String,Object>> traditionBets=jdbcTemplate.queryForList("select a.* from game_bets a,digitalaward_state b where a.status!=2 and type=2 and is_cal!=1  "
 					+ "and a.action_issue =b.IssueName and b.match_state=1 "); 
 			List<Map<String,Object>> basketballBets=jdbcTemplate.queryForList("select * from game_bets a where status!=2 and type=4 and is_cal!=1 "
 					+ "and (select count(*) from basketball_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0");
 			// The football list is extended in place and returned, so the combined list holds
 			// types 1 and 3 first, then 2, then 4.
 			footballBets.addAll(traditionBets);
 			footballBets.addAll(basketballBets);
 			return footballBets;
 		}else if("BetRecord".equals(openType) && !"".equals(openID)){
 			filter="orderId=?";
 			return jdbcTemplate.queryForList("select * from game_bets a where  status!=2 and is_cal!=1 and "+filter+" "
 					+ "and  (select count(*) from football_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",openID);
 		}else if("BBBetRecord".equals(openType) && !"".equals(openID)){
 			filter="orderId=?";
 			return jdbcTemplate.queryForList("select * from game_bets a where status!=2 and is_cal!=1 and "+filter+" "
 					+ "and  (select count(*) from basketball_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",openID);
 		}else if("MatchRecord".equals(openType)){
 			// openID is bound twice: once as a match id within action_no, and once cut to its
 			// first five characters to compare with action_issue of type 2 bets.
 			filter="(find_in_set(?,a.action_no)  or ( type=2 and action_issue = substr(?,1,5)) ) ";
 			return jdbcTemplate.queryForList("select * from game_bets a where a.status!=2 and is_cal!=1 and "+filter+" "
 					+ "and  (select count(*) from football_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",openID,openID);
       }else if("BBMatchRecord".equals(openType)){
     	 filter="find_in_set(?,a.action_no) ";
    			return jdbcTemplate.queryForList("select * from game_bets a where a.status!=2 and is_cal!=1 and "+filter+" "
     					+ "and  (select count(*) from basketball_match_info b where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",openID);
 	   }else if("TradRecord".equals(openType)){
 		   // Only this branch and the no-argument branch join digitalaward_state, so issue-based
 		   // bets come back only when their issue has match_state=1.
 		   return jdbcTemplate.queryForList("select * from game_bets a,digitalaward_state b where a.status!=2 and is_cal!=1 and a.action_issue=? "
 		   		+ "and a.action_issue =b.IssueName and b.match_state=1 ",openID); 
 	   }
		// Reached for any other openType, or for BetRecord and BBBetRecord with an empty openID;
		// callers get null, not an empty list.
		return null;
		
	}
	//判断一场订单是否全部完场
	public static boolean getMatchAllEndFlag(String orderID){
		// queryForMap needs exactly one row for the orderId and throws otherwise. A type of "4"
		// selects the basketball table and any other type selects the football table.
		Map<String,Object> betInfo=jdbcTemplate.queryForMap("select * from game_bets a where orderId=?",orderID);
		List<Map<String,Object>> re=null;
		if(!"4".equals(betInfo.get("type").toString())){
			re=
					jdbcTemplate.queryForList("select * from game_bets a where orderId=? and  (select count(*) from football_match_info b "
		 					+ "where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",orderID);
		}else if("4".equals(betInfo.get("type").toString())){
			re=jdbcTemplate.queryForList("select * from game_bets a where orderId=? and  (select count(*) from basketball_match_info b "
	 					+ "where find_in_set(b.match_id,a.action_no) and b.match_status not in (0,3))=0",orderID);
		}
		// True means the order's row exists and none of its linked matches has a status outside 0
		// and 3.
		if(re.size()==0){
			return false;
		}else{
			return true;
		}
	}
	//按比赛ID查询已完场足球比赛的赛果，以match_id为键
	public static Map<String,Map<String,Object>> getMatchResultListByMatchIDSet(Set<String> matchIDS){
	 
		String matchIDStr = setToString(matchIDS);
		// The -1 limit keeps empty fields, so the placeholder count always equals the number of
		// bound values.
		Object[] matchIDArray = matchIDStr.split(",", -1);
		// Only matches in status 0 or 3 are returned, and the short aliases X, Y1 through F name
		// the result columns in each row.
		return CommonTools.listToMap("match_id", jdbcTemplate.queryForList("select match_status,one_type_id, match_id,banner_number,match_result as X,"
				+ "home_score_tradition as Y1,away_score_tradition as Y2,half_result_tratidion as Z1,full_result_tradition as Z2,"
				+ "not_letball_result as A,letball_result as B,half_court_result as  C,court_score_result as D,total_goal_result as E,"
				+ "up_down_result as F,court_score_result_bj as court_score_result_bj from football_match_info where match_id in ("+placeholders(matchIDArray.length)+") and match_status in (0,3)", matchIDArray));
	}
	//篮球赛果，让分(H)和大小分(I)结果按@拆分成 盘口->结果 的映射
	public static Map<String,Map<String,Object>> getMatchResultListByMatchIDSetForBasketball(Set<String> matchIDS){
		 
		String matchIDStr = setToString(matchIDS);
		Object[] matchIDArray = matchIDStr.split(",", -1);
		Map<String,Map<String,Object>> tmp=CommonTools.listToMap("match_id", jdbcTemplate.queryForList("select match_status,one_type_id,match_id,let_score,expect_total_score as big_small_score,court_score_result as G,let_score_result as H,big_small_score_result as  I,win_score_result as J "
				+ "from basketball_match_info where match_id in ("+placeholders(matchIDArray.length)+") and match_status in (0,3)", matchIDArray));
		// For each match, let_score is read in parallel with H, and big_small_score with I; all
		// four are "@"-separated lists. For example, let_score "a@b" with H "x@y" turns H into
		// {a=x, b=y}. Each result list needs at least as many parts as its line list, or the
		// indexing throws.
		for(String matchIDTmp:tmp.keySet()){
			Map<String,Object> matchTmp=tmp.get(matchIDTmp);
			String letScore=matchTmp.get("let_score").toString();
			String letScoreResult=matchTmp.get("H").toString();
			String[] letScoreArray=letScore.split("@");
			String[] letScoreResultArray=letScoreResult.split("@");
			Map<String,Object> letScoreTmp=new HashMap<String, Object>();
			String bigSmallScore=matchTmp.get("big_small_score").toString();
			String bigSmallScoreResult=matchTmp.get("I").toString();
			String[] bigSmallScoreArray=bigSmallScore.split("@");
			String[] bigSmallScoreResultArray=bigSmallScoreResult.split("@");
			Map<String,Object> bigSmallScoreTmp=new HashMap<String, Object>();
			for(int i=0;i<letScoreArray.length;i++){
				letScoreTmp.put(letScoreArray[i], letScoreResultArray[i]);
			}
			matchTmp.put("H", letScoreTmp);
			for(int i=0;i<bigSmallScoreArray.length;i++){
				bigSmallScoreTmp.put(bigSmallScoreArray[i], bigSmallScoreResultArray[i]);
			}
			matchTmp.put("I", bigSmallScoreTmp);
			tmp.put(matchIDTmp, matchTmp);
		}
		return tmp;
	}
	
	//按type查询足球(1)或北单(3)赔率信息，以associated_gameid为键
	public static Map<String,Map<String,Object>>  getOddsListByMatchIDS(int type, String matchIDS){
		// Null or empty ids return null before any query runs.
		if(matchIDS==null || "".equals(matchIDS)){
			return null;
		}
		Object[] matchIDArray=matchIDS.split(",", -1);
	 
		// Type 1 reads football_odds_info and type 3 reads football_beijing_single_odds; any other
		// type returns null.
		if(type == 1){
			return CommonTools.listToMap("associated_gameid", jdbcTemplate.queryForList("select * from football_odds_info where associated_gameid in ("+placeholders(matchIDArray.length)+")", matchIDArray));
		}
		else if(type == 3){
			return CommonTools.listToMap("associated_gameid", jdbcTemplate.queryForList("select * from football_beijing_single_odds where associated_gameid in ("+placeholders(matchIDArray.length)+")", matchIDArray));
		}
		return null;
	}
  //设置jdbctemplate
  public static void setJdbcTemplate(JdbcTemplate jt){
	  jdbcTemplate = jt;
  }
   
  public static List<Map<String,Object>> getBetSeries(){
	  	// Because an empty cache counts as not loaded, an empty bet_series table is queried again
	  	// on every call.
	  	if(betSeries==null||betSeries.size()==0){
	  		betSeries=jdbcTemplate.queryForList("select * from bet_series");
	  	}
	  	return betSeries;
  	}
   //按banner_number查询已完场足球比赛的传统赛果，以match_id为键
	public static Map<String,Map<String,Object>> getTraditionMatchResultByActionNo(String actionNOS){
		 Map<String,Map<String,Object>> m1=new HashMap<String, Map<String,Object>>();
		// Unlike the other result lookups, this one filters on banner_number and keeps only
		// match_status 0, yet still keys the map by match_id. Null or empty input returns null
		// rather than an empty map.
		if(actionNOS!=null && !"".equals(actionNOS)){
			  Object[] actionNOArray=actionNOS.split(",", -1);
			  List<Map<String,Object>> resultList=jdbcTemplate.queryForList("select match_status,one_type_id,match_id,banner_number,not_letball_result,match_result as X,"
					  + "home_score_tradition as Y1,away_score_tradition as Y2,half_result_tratidion as Z1,full_result_tradition as Z2 from football_match_info "
					  + "where match_status=0 and banner_number in ("+placeholders(actionNOArray.length)+")", actionNOArray);
			  for(Map<String,Object> m:resultList){
				  // A later row with the same match_id replaces the earlier one.
				  m1.put(m.get("match_id").toString(),m);
			  }
			  return m1;
		}else{
			return null;
		}
	}
	//北单返奖比例
    public static double getBDBackRatio(){
		try{
			Map<String,Object> m=jdbcTemplate.queryForMap("select sys_config1 from sys_configure where configure='northReturnAwardRate' and on_off=1 ");
			
			String backRatioStr=m.get("sys_config1").toString();
			if (backRatioStr == null || "".equals(backRatioStr)){
				return 0.65;
			}else{
				// The setting is stored as a percentage, so "80" gives 0.8.
				return Double.parseDouble(backRatioStr)/100;
			}
		}catch(Exception e){
			// A missing row (queryForMap throws), a null value (toString throws) or unparseable
			// text all end here at 0.65, the same value returned for an empty string.
			return 0.65;
		}
	}
    
    public static Map<String,String> getSelectItemMap(){
    	if(selectItemMap==null || selectItemMap.keySet().size()==0){
    		// The map is built locally and assigned only once complete, so the field never holds a
    		// half-filled map.
    		Map<String,String> result=new HashMap<String, String>();
    		List<Map<String,Object>> resultList=jdbcTemplate.queryForList("select itemID,rxp1 from code_library where codeID='QuizType' or codeID='QuizBasket'");
    		for(Map<String,Object> t:resultList){
    			// Keys are rxp1, so rows that share an rxp1 across QuizType and QuizBasket
    			// overwrite each other, and the last row read wins.
    			result.put(t.get("rxp1").toString(), t.get("itemID").toString());
    		}
    		selectItemMap=result;
    	}
    	return selectItemMap;
    }
    public static Map<String,String> getSelectItemMap1(){
    	if(selectItemMap1==null || selectItemMap1.keySet().size()==0){
    		Map<String,String> result=new HashMap<String, String>();
    		// The F- prefix marks QuizType rows and B- marks QuizBasket rows, so one itemID in
    		// both codes stays distinct: item 5 becomes "F-5" and "B-5".
    		List<Map<String,Object>> resultList=jdbcTemplate.queryForList("select case when codeID = 'QuizType' then concat('F-' ,itemID) else concat('B-' ,itemID) end as itemID,rxp1 from code_library where codeID='QuizType' or codeID='QuizBasket'");
    		for(Map<String,Object> t:resultList){
    			result.put(t.get("itemID").toString(), t.get("rxp1").toString());
    		}
    		selectItemMap1=result;
    	}
    	return selectItemMap1;
    }

     /**
      * Joins the items with commas in the set's iteration order, so {a, b} gives "a,b"; null or
      * empty gives "".
      */
     public static String setToString(Set<String> s){
		if(s==null || s.size()==0){
			return "";
		}else{
			String newStr="";
			for(String item:s){
				newStr=newStr+item+",";
			}
			// Removes the comma appended after the last item.
			newStr=newStr.substring(0,newStr.length()-1);
			return newStr;
		}
	}

	//生成IN子句的占位符，如 ?,?,?
	private static String placeholders(int count){
		// A count of 0 yields an empty string. The callers here build count from split, which
		// always returns at least one element, so they never pass 0.
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<count;i++){
			if(i>0){
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
}
