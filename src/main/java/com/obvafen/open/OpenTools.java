/*
 * Settles bets: loads pending bets through DataTools, collects their match ids or issue numbers by
 * bet type, and fetches results and odds once for the whole run. It then hands each bet to a pool
 * of 50 threads. Each task runs dealBet, which uses prepareNew to keep only the picks that agree
 * with the results. It then counts winning combinations and the prize with calculateWinSum (types
 * 1, 3, 4) or calculateWinSumTradition (type 2), and records the outcome through DataTools. In bet
 * strings, '#' separates matches, ',' separates picks within a match, '-' separates match id, pick
 * and odds, and a leading '@' marks a preset match.
 */
package com.obvafen.open;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenTools {
	
	private static final Logger logger = LoggerFactory.getLogger(OpenTools.class);
	
	//错误数
	private static int errorNo = 0;
	
	/**
	 * Passes empty type and id, so the all-matches-ended check in dealOpen is skipped and the bet
	 * list is whatever DataTools.getBetList returns for empty arguments.
	 */
	public static void open() {
		dealOpen("","");
	}

	/**
	 * 开奖调用方法
	 * @param openType  开奖类型
	 * @param openID    开奖编号
	 * @return success@投注记录数@异常数，或以error开头的异常信息
	 */
	public static String dealOpen(String openType,String openID) {
		try {
			// The ended-match check runs only for type "BetRecord" with a non-empty id, and it
			// runs before any bet is loaded, so an unfinished match stops the whole run with
			// "HasNotEndMatch".
			if("BetRecord".equals(openType)
					&&!"".equals(openID)
					&&!DataTools.getMatchAllEndFlag(openID)){
				return "HasNotEndMatch";
			}

			//获取要开奖的投注列表
			List<Map<String, Object>> betList = DataTools.getBetList(openType,openID);
			
			logger.info("调用开奖参数："+openType+"@"+openID+"  @投注记录："+betList.size());
			
			// An empty bet list returns here, before any result query or thread pool is created.
			if(betList.size() == 0)
				return "NoBetRecord";
			//获取过关串
			List<Map<String, Object>> betSeriesTmp =  DataTools.getBetSeries();
			Map<String, Object> betSeries = new HashMap<String, Object>();
			for(int i=0;i<betSeriesTmp.size();i++){
				// Keyed by series_id; calculateWinSum looks each entry of a bet's bet_type up
				// here, splits the value on ',' and parses each part as the number of matches in
				// one combination.
				betSeries.put(betSeriesTmp.get(i).get("series_id").toString(), betSeriesTmp.get(i).get("series_list"));
			}
			//获取比赛结果映射关系
			Map<String, String> selectItemMap =  DataTools.getSelectItemMap();
			
			//1、获取本次要查询的所有比赛编码、北京单场比赛编码、传统期号
			Set<String> matchIDS = new HashSet<String>();
			Set<String> matchIDS_Basketball = new HashSet<String>();//篮球
			Set<String> matchIDS_JC = new HashSet<String>();//体彩
			
			Set<String> matchIDS_BD = new HashSet<String>();//北单
			Set<String> actionIDS_CT = new HashSet<String>();//传统
			// The sets drop duplicate ids shared by several bets, so each match or issue is
			// queried once for the whole run.
			for(int i=0;i<betList.size();i++){
				String action_no_tmp = betList.get(i).get("action_no").toString();
				String action_type = betList.get(i).get("type").toString(); //1-竞彩 2-传统 3-北单 4:篮球
				String action_issue = "";
				if(betList.get(i).get("action_issue")!=null){
					action_issue = betList.get(i).get("action_issue").toString();
				}
				
				// action_no holds comma-separated match ids; types 1 and 3 both go into matchIDS
				// because their results come from the same football query.
				String[] action_no_tmp_array = action_no_tmp.split(",");
				//竞彩、北单、篮球按比赛编码收集
				if("1".equals(action_type) || "3".equals(action_type) || "4".equals(action_type)){
					for (String action_no_tmp_item:action_no_tmp_array){
						//体彩
						if("1".equals(action_type)){
							matchIDS_JC.add(action_no_tmp_item);
						}
						//北单
						else if("3".equals(action_type)){
							matchIDS_BD.add(action_no_tmp_item);
						}
						//篮球
						else if("4".equals(action_type)){
							matchIDS_Basketball.add(action_no_tmp_item);
						}
						
						//足球：竞彩和北单
						if("1".equals(action_type) || "3".equals(action_type)){
							matchIDS.add(action_no_tmp_item);
						}
					}
				}
				//传统  
				else if("2".equals(action_type)){
					//获取所有传统期号
					if(action_issue!=null && !"".equals(action_issue)){
						// Traditional bets are keyed by issue rather than match id; a null or
						// empty issue adds nothing.
						actionIDS_CT.add(action_issue);
					}
				}
			}
			
			//2、根据比赛编码、期号取赛事结果
			//2-1、获取竞彩和北单赛事结果
			String actionIDS_CT_str = DataTools.setToString(actionIDS_CT);
			String matchIDS_BD_str = DataTools.setToString(matchIDS_BD);//北单
			String matchIDS_Basketball_str = DataTools.setToString(matchIDS_Basketball);//篮球
			// These result maps are keyed by match id, and prepareNew looks them up with the id
			// taken from each bet's action_data_str.
			final Map<String, Map<String, Object>> matchResultList = DataTools.getMatchResultListByMatchIDSet(matchIDS);
			//2-2、获取传统赛事结果
			final Map<String, Map<String, Object>> traditionMatchResult  = DataTools.getTraditionMatchResultByActionNo(actionIDS_CT_str);
			//2-3、获取篮球赛事结果
			final Map<String, Map<String, Object>> matchResultListForBasketball = DataTools.getMatchResultListByMatchIDSetForBasketball(matchIDS_Basketball);
			//3、竞彩和篮球赔率取自投注数据，北单赔率从数据库查询，传统不计算赔率
			//2-4、获取北单赛事的赔率
			final Map<String, Map<String, Object>> oddsList_BD = DataTools.getOddsListByMatchIDS(3,matchIDS_BD_str);
	
			//起一个线程池用于开奖处理投注记录
			ExecutorService exe = Executors.newFixedThreadPool(50);
			
			// Reset before any task is submitted so the count returned below covers only this
			// run's bets.
			errorNo=0;
			//返回码解析
			//执行结束后，会返回三部分
			//返回码，统计开奖的投注数，处理异常的订单数
			for(int i=0;i<betList.size();i++){
				// Captured as a final local per iteration so each task settles its own row.
				final Map<String, Object> betInfo = betList.get(i);
				 Runnable  betDeal = new Runnable() {
						@Override
						public void run() {
							// The odds argument is null; for types 1 and 4 calculateWinSum reads
							// odds from the bet string itself and does not touch that map.
							String dealResult = dealBet(betInfo,betSeries,matchResultList,traditionMatchResult,matchResultListForBasketball,null,oddsList_BD,selectItemMap);
							// dealBet returns "error" for every failure it records, so any result
							// containing that text counts once.
							if(dealResult.indexOf("error")>-1)
								errorInc();
						}
					};

				exe.execute(betDeal);
			}
			
			// shutdown accepts no new tasks but lets queued ones finish; the loop below polls
			// isTerminated until all have run, then returns "success@<bets>@<errors>", e.g. 120
			// bets with 3 failures gives "success@120@3".
			exe.shutdown();
			
			//等待所有投注处理完成
			while (true) {
				if (exe.isTerminated()) {
					return "success@"+betList.size()+"@"+errorNo;
				}
			}

		}catch (Exception e) {
			// Covers failures while loading data or submitting tasks; failures inside a task are
			// caught in dealBet and only counted.
			return "error" + e.getMessage();
		}

	}
	
	//本次开奖错误数
	private synchronized static void errorInc() {
		// The method is synchronized on the class, so increments arriving from the 50 pool threads
		// are not lost.
		errorNo++;
	}
	
	/**
	 * 开奖
	 * @param betInfo  投注信息  
	 * @param betSeries 过关串信息
	 * @param matchResultList 赛事结果列表
	 * @param traditionMatchResult 传统赛事结果
	 * @param matchResultListForBasketball 篮球赛事结果
	 * @param oddsList 竞彩赔率列表
	 * @param oddsList_BD 北单赔率列表
	 * @param selectItemMap 比赛结果映射关系
	 * @return success 或 error
	 */
	public static String dealBet(Map<String, Object> betInfo,
								Map<String, Object> betSeries,
								Map<String, Map<String, Object>> matchResultList,
								Map<String, Map<String, Object>> traditionMatchResult,
								Map<String, Map<String, Object>> matchResultListForBasketball,
								Map<String, Map<String, Object>> oddsList,
								Map<String, Map<String, Object>> oddsList_BD,
								Map<String, String> selectItemMap){
		//请求参数
		String betID = betInfo.get("id").toString();
		String type = betInfo.get("type").toString();//1-竞彩 2-传统 3-北单 4-篮球
		String bet_type = betInfo.get("bet_type").toString();
		String played_group_id = betInfo.get("played_group_id").toString();
		String action_no = betInfo.get("action_no").toString();
		String action_data_str = betInfo.get("action_data_str").toString();
		String action_data = betInfo.get("action_data").toString();
		String times = betInfo.get("times").toString();
		//返奖率，默认65%
		double backRatio = 0.65;
		// return_award_rate is a percent, so "70" becomes 0.70. An empty or null value keeps the
		// 0.65 default.
		if(betInfo.get("return_award_rate")!=null && !"".equals(betInfo
				.get("return_award_rate"))){
			backRatio = Double.parseDouble(betInfo
					.get("return_award_rate").toString())/100;
		}
		
		try {
			Object prepareResult = null;
			
			// Chooses the result map that prepareNew matches picks against: the traditional map
			// for type 2, the basketball map for type 4, and the football map for every other
			// type.
			if("2".equals(type)){
				//根据传统投注数据与开奖结果重新拼接投注信息
				prepareResult = prepareNew(action_data_str,traditionMatchResult);
			}else if("4".equals(type)){
				//根据开奖结果重新拼接投注信息
				prepareResult = prepareNew(action_data_str,matchResultListForBasketball);
			}else{
				//根据开奖结果重新拼接投注信息
				prepareResult = prepareNew(action_data_str,matchResultList);
				}
			// prepareNew reports failure by returning a HashMap carrying "dealMssage" instead of a
			// String, so this check has to come before any toString use below.
			if(prepareResult instanceof HashMap<?, ?>){
				DataTools.dealError(betID, "调用开奖prepare方法异常："+((HashMap<String, String>)prepareResult).get("dealMssage").toString());
				return "error";
			}
			//未中奖
			if("FixedNotGet".equals(prepareResult) || "NotGet".equals(prepareResult)){
				// A losing bet is stored with status 0, zero prize and zero count, and the marker
				// string as its result.
				DataTools.dealSuccess(betID, 0, 0, 0,prepareResult.toString(),"1");
				return "success";
			}
		
			
			//计算获奖注数
			Map<String,Object> resultMap = null;
			// Types 1 and 4 use a ratio of 1.0 with odds taken from the bet string, type 3 applies
			// backRatio with odds from the database, and type 2 only counts winning tickets. Any
			// other type leaves resultMap null, so the next line throws and the catch records an
			// error.
			if("1".equals(type) || "4".equals(type)){
				//计算获奖金额
				resultMap = calculateWinSum(oddsList, prepareResult.toString(), betSeries, bet_type, type, 1.0,Integer.parseInt(times),selectItemMap);
			}else if ("3".equals(type)){
				//计算北京单场的获奖金额
				resultMap = calculateWinSum(oddsList_BD, prepareResult.toString(), betSeries, bet_type, type,backRatio,Integer.parseInt(times),selectItemMap);
			}else if("2".equals(type)){
				//传统只计算中奖注数
				resultMap = calculateWinSumTradition(prepareResult.toString(),Integer.parseInt(played_group_id));
			}else{
				//非以上类型暂时不处理
			}

				// Both calculators store dealFlag as an Integer, so it is compared through its
				// string form.
				String dealFlag = resultMap.get("dealFlag").toString();
				//计算无异常
				if("1".equals(dealFlag)){
					String action_data_str_last_new = resultMap.get("getResultStr").toString();
					if("2".equals(type)){
						int status = 0;
						// For traditional bets, any result other than "NotGet" counts as a win;
						// the prize and count stay 0 and the last argument is "2" instead of "1".
						if(!"NotGet".equals(action_data_str_last_new)){
							status = 1;
						}
						DataTools.dealSuccess(betID, status, 0, 0, action_data_str_last_new,"2");
						return "success";
					}else{
						//方案过关结果 0：未中奖，1：中奖
						double getSum = (Double)resultMap.get("getSum");
						int getCount = (Integer)resultMap.get("getCount");
						
						int status = 0;
						if(getSum > 0)
							status = 1;
						if("3".equals(type)){
							DataTools.dealSuccess(betID, status, getSum, getCount, action_data_str_last_new,"1");
							return "success";
						}else{
							DataTools.dealSuccess(betID, status, getSum, getCount, action_data_str_last_new,"1");
							return "success";
						}
					}
				}
				//数据处理异常  
				else{
					// dealMsg carries the reason calculateWinSum stopped, such as an empty bet
					// string or a zero odds value.
					String dealMsg = resultMap.get("dealMsg").toString();
					DataTools.dealError(betID, "调用开奖calculateWinSum方法异常："+dealMsg);
					return "error";
				}
			
		} catch (Exception e) {
			// Missing keys, malformed numbers or a null resultMap all end here and are recorded
			// with the exception message.
			DataTools.dealError(betID, e.getMessage());
			return "error";
		}
	}
	
	/**
	 * 解析投注数据
	 * @return
	 */
	public static Object prepare(JSONArray betData,
			                  String matchID,
					          Map<String, Object> matchResult) {
		// Works on the JSON form: entries for other matches are copied unchanged, while the entry
		// for matchID is rebuilt keeping only the play keys whose converted result is among the
		// selected picks.
		JSONArray result = new JSONArray();
		Iterator<?> it = betData.iterator();
		try{
		while (it.hasNext()) {
			    JSONObject result1 = (JSONObject) it.next();
				JSONObject resultNew = new JSONObject();
				// match_id is read with toString, so an entry without it throws and ends in the
				// failure map below.
				if(matchID.equals(result1.get("match_id").toString())){
					for(Object key:result1.keySet()){
						if(result1.get(key.toString()) instanceof JSONObject){
							resultNew.put(key.toString(), result1.get(key.toString()));
							continue;
						}
						
						//不处理比赛编码
						if("match_id".equals(key.toString())
								||"fixedFlag".equals(key.toString())){
							resultNew.put(key.toString(), result1.get(key.toString()));
							continue;
						}else{
							//处理竞彩 和 北单
							JSONArray selectItem = result1.getJSONArray(key.toString());//投注项
							Map<String, String> selectItemMap =  DataTools.getSelectItemMap1();
							Map<String, Object> resultMap = null;
							String resultStr = null;
							//两个结果的比分
							if(matchResult.get(key.toString()) instanceof Map ){
								resultMap = (Map<String, Object>) matchResult.get(key.toString());
								// When a play's result is itself a map, it is indexed by the value
								// of the bet's "<key>_score" field, so a two-part result picks the
								// score the bet was made on.
								resultStr = resultMap.get(result1.get(key.toString()+"_score").toString()).toString();
							}else{
								resultStr = matchResult.get(key.toString()).toString();
							}
							// Raw results are turned into pick codes through the "F-" entries of
							// getSelectItemMap1; a result with no mapping becomes null and matches
							// no pick.
							resultStr = selectItemMap.get("F-"+resultStr);
							if(selectItem.contains(resultStr))
								resultNew.put(key.toString(), resultStr);
						}
					}
					// Assuming the entry holds match_id and fixedFlag, more than two keys means at
					// least one play survived; a non-preset entry with none is dropped silently.
					if(resultNew.size()>2){
						result.add(resultNew);
					}
					//预设场次没有猜中的玩法，整单不中
					if(resultNew.size()==2 && "1".equals(result1.get("fixedFlag"))){
						// A preset entry with no surviving play fails the whole bet at once,
						// whatever the other matches hold.
						return "FixedNotGet";
					}
					continue;	
				}
				result.add(result1);
			}
		}catch(Exception e){
			Map<String, String> resultMap = new HashMap<String, String>();
			resultMap.put("dealMssage", e.getMessage());
			// Uses the same failure shape that dealBet checks for, with the exception message
			// under "dealMssage".
			return resultMap;
		}
		// With no entries left at all, the bet is reported as a plain loss.
		if(result.size()==0)
			return "NotGet";
		
		return result;
	}
	
	/**
	 * 解析投注数据，只保留猜中的投注项
	 * @return
	 */
	public static Object prepareNew(String betData,
					          Map<String, Map<String,Object>> matchResultList){
		//比赛编码带@的为预设场次，预设场次全部未猜中时整单不中
		String finalRightBetData = "";
		// Example: "101-A-2.1,101-B-3.0#@102-H-1.8" where only A and H agree with the results
		// returns "101-A-2.1#@102-H-1.8"; a preset match with no agreeing pick returns "NotGet" at
		// once.
		String[] betMatchData = betData.split("#");
		
		//判断当前投注玩法是否中奖
		Map<String, String> selectItemMap =  DataTools.getSelectItemMap1();
		// Holds the id of the match being processed so that a failure message names it.
		String global_MatchID = "";
		try{
			//循环所有的原始投注场次
			for(int i=0;i<betMatchData.length;i++){
				//单场比赛预设标识
				boolean fixedFlag = false;
				boolean curMatchAllWrong = true; //判断单场玩法是否全部是错误(默认是)
				// The id is the text before the first '-' of the match segment, so a preset '@'
				// stays attached here and is stripped on the next lines.
				String matchID = betMatchData[i].split("-")[0];
				global_MatchID = matchID;
				if(matchID.indexOf("@")>-1){
					matchID = matchID.replace("@", "");
					fixedFlag = true;
				}
				// Each comma-separated item repeats the match id, so segment 0 is the id and
				// segment 1 the pick; the first item of a preset match still carries its '@'.
				String[] betMatchDataItems = betMatchData[i].split(",");
				//循环当前比赛的玩法数据
				for(int j=0;j<betMatchDataItems.length;j++){
					String betMatchDataItem = betMatchDataItems[j];
					// The first character of the pick names the result field and the whole pick is
					// compared, e.g. "101-XY-1.5" reads field "X" and compares "XY".
					String selectItemName = betMatchDataItem.split("-")[1].substring(0, 1).toString();
					String selectItem = betMatchDataItem.split("-")[1].toString();
					// For one_type_id 2 the segments shift: segment 1 is the field name and
					// segment 2 the pick.
					if("2".equals(matchResultList.get(matchID).get("one_type_id").toString())){
						selectItemName = betMatchDataItem.split("-")[1].toString();
						selectItem = betMatchDataItem.split("-")[2].toString();
					}
					String curItemResult = "";
					//比赛状态为3的竞彩/北单场次，投注项直接算中，赔率记为1
					if("3".equals(matchResultList.get(matchID).get("match_status").toString())
							&&("1".equals(matchResultList.get(matchID).get("one_type_id").toString())
								||"3".equals(matchResultList.get(matchID).get("one_type_id").toString()))){
						String newBetMatchDataItem = "";
						for(int k=0;k<betMatchDataItem.split("-").length;k++){
							if(k==2)
								//赔率赋值一
								newBetMatchDataItem += k!=betMatchDataItem.split("-").length-1 ? "1-" : "1";
							else if(k!=betMatchDataItem.split("-").length-1)
								newBetMatchDataItem += betMatchDataItem.split("-")[k] + "-";
							else
								newBetMatchDataItem += betMatchDataItem.split("-")[k] ;
						}
						finalRightBetData += newBetMatchDataItem + ",";
						curMatchAllWrong = false;
						continue;
					}
					//根据当前玩法展示模式来判断取值方式
					if(betMatchDataItem.split("-").length==4){
						//带让分等参数的玩法，按参数取结果
						Map<String,Object> curItemResultTmp = (Map<String, Object>) matchResultList.get(matchID).get(selectItemName);
						// Four-segment items carry a parameter in segment 3 in which 'M' and 'P'
						// become '-' and '+', so "101-R-1.9-M1" reads the entry "-1" from the map
						// stored under field "R".
						curItemResult = curItemResultTmp.get(betMatchDataItem.split("-")[3].replace("M", "-").replace("P", "+")).toString();
					}else{
						curItemResult = matchResultList.get(matchID).get(selectItemName).toString();
					}
					// Basketball results are converted through the "B-" mappings, traditional
					// results are compared as they are, and football results go through "F-"; a
					// missing mapping gives null, which never equals the pick.
					if("4".equals(matchResultList.get(matchID).get("one_type_id").toString())){
						curItemResult = selectItemMap.get("B-"+curItemResult);
					}else if("2".equals(matchResultList.get(matchID).get("one_type_id").toString())){
						//传统结果无需转换
					}else{
						curItemResult = selectItemMap.get("F-"+curItemResult);
					}
					//投注相等，则拼接将本次正确的投注进行构建
					if(selectItem.equals(curItemResult)){
						finalRightBetData += betMatchDataItem + ",";
						curMatchAllWrong = false;
					}
				}
				// The trailing ',' becomes '#'. If this match added nothing, the cut removes the
				// previous match's '#' and the next line adds it back, so the string is unchanged.
				if(!"".equals(finalRightBetData)){
					//剔除最后一个逗号
					finalRightBetData = finalRightBetData.substring(0, finalRightBetData.length()-1);
					//添加场次分隔符
					finalRightBetData += "#";
				}
				//如果当前为预设的比赛，并且该场比赛全部投注错误，直接返回未中奖
				if(fixedFlag){
					// A preset match that kept at least one pick gets '@' put before its id when
					// its first item, the one carrying '@', was not among those kept.
					if(curMatchAllWrong){
						return "NotGet";
					}
					//如果最后一场投注结果中不包括@标识，则添加此标识
					if(!curMatchAllWrong&&finalRightBetData.split("#")[finalRightBetData.split("#").length-1].indexOf("@")==-1)
						finalRightBetData = finalRightBetData.replaceFirst(matchID, "@" + matchID);
				}
			}
			
			// The last character is always the '#' added after a match, so cutting it leaves
			// matches joined by '#' only.
			if(!"".equals(finalRightBetData)){
				finalRightBetData = finalRightBetData.substring(0, finalRightBetData.length()-1);
			}else{
				//全部没猜中
				finalRightBetData = "NotGet";
			}
			return finalRightBetData;
		}catch(Exception e){
			Map<String, String> resultMap = new HashMap<String, String>();
			// The message is "<match id>@<exception message>", so the stored error shows which
			// match could not be read.
			resultMap.put("dealMssage", global_MatchID + "@" +e.getMessage());
			return resultMap;
		}

	}
	
	
	/**
	 * 投注参数转换成投注字符串
	 * @param betDataArray
	 * @return
	 */
	public static String betDataJSONTOString(JSONArray betDataArray){
		// Rebuilds the '#'/','/'-' string from JSON entries: an optional '@' when fixedFlag is
		// "1", then "matchID-value" for every key except match_id and fixedFlag.
		String betDataString = "";
		Iterator<?> it = betDataArray.iterator();
		// Counts entries from 1 so that no '#' is written after the last one.
		int i = 1;
		while (it.hasNext()) {
				JSONObject betData = (JSONObject) it.next();
				String matchID = betData.getString("match_id");
				//预设场次加@标识
				if("1".equals(betData.get("fixedFlag").toString())){
					betDataString += "@";
				}
				Iterator it1 = betData.keys();
				// j counts every key, including match_id and fixedFlag, and is compared with the
				// entry's total size to decide when the comma is left off.
				int j=0;
			    while(it1.hasNext()){
			    	String key = (String)it1.next();
			    	//忽略投注的比赛场次键值对
			    	if(!"match_id".equals(key)&&!"fixedFlag".equals(key)){
			        	String value = betData.getString(key);
			            if (j == betData.size() - 1) {
			            	betDataString += matchID + "-" + value;
						} else {
							betDataString += matchID + "-" + value + ",";
						}
					}
			    	j++;
		        }
			    if (i != betDataArray.size()){
			    	betDataString = betDataString + "#";
				}
			    i++;
		}
		return betDataString;
	}
	
	/**
	 * 计算投注奖金---竞彩、篮球&北单
	 * @param oddsInfo  赔率数据
	 * @param betDataStr   投注数据字符串  "411137498940-A,411137498941-D#411137748540-H"
	 * @param betSeries 过关串数据
	 * @param betTypes  过关串类型
	 * @return  最新投注信息投注结果，总注数，总预计奖金
	 */
	public static Map<String, Object> calculateWinSum(Map<String, Map<String, Object>> oddsInfo,
			                                        String betDataStr,
			                                        Map<String, Object> betSeries,
			                                        String betTypes,
			                                        String type,
			                                        double ratio,
			                                        int times,
			                                        Map<String, String> selectItemMap){
		/**
		 * 返回结果
		 * dealFlag:1：无异常，0：处理异常
		 * dealMsg ：dealFlag为0的异常描述
		 * getCombination：方案过关的组合结果
		 */
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		try {
			double winSum = 0;
                   	
			// An empty bet string or bet type stops here with dealFlag 0; a null value gets past
			// the first comparison and fails in the second, without throwing.
			if("".equals(betDataStr)||betDataStr == null){
				resultMap.put("dealFlag", 0);
				resultMap.put("dealMsg", "数据异常：投注号码不能为空");
				return resultMap;
			}else if("".equals(betTypes)||betTypes == null){
				resultMap.put("dealFlag", 0);
				resultMap.put("dealMsg", "数据异常：投注串类型不能为空");
				return resultMap;
			}
			
			//分割每场投注的符号
			String[] str_list = betDataStr.split("#");
							
			//组合注数
			ArrayList<String> resultNew = null;
			int getCount = 0;
			
			//非预设的投注
			ArrayList<String> str_array_new = new ArrayList<String>();
			String[] betTypeItems = betTypes.split(",");
			//预设的场次
			ArrayList<String> fixedResult = new ArrayList<String>();
			// Preset segments lose their '@' and are set apart, so every combination built below
			// includes all of them plus picks from the other matches.
			for (int i = 0;i<str_list.length;i++){
				if(str_list[i].startsWith("@")){
					fixedResult.add(str_list[i].replace("@", ""));
				}
				else{
					str_array_new.add(str_list[i]);
					}
			}

			int size = str_array_new.size();
			String[] str_list_new = str_array_new.toArray(new String[size]);
			ArrayList<String> result = null;
			// Each bet type names a series whose value lists combination sizes; for size n, GenCom
			// picks n minus the preset count from the other matches.
			for(String betTypeItem:betTypeItems){
				//得到单个过关结果
				String betSerie = betSeries.get(betTypeItem).toString();
				for(String betItemNum:betSerie.split(",")){
					result = new ArrayList<String>();
					
					//单场方案数，排除掉预设的场次
					resultNew = new ArrayList<String>();
					
					// Sizes are skipped when the total match count is less than n minus the preset
					// count.
					if(str_list.length<Integer.parseInt(betItemNum)-fixedResult.size())
						continue;
					GenCombination.GenCom(str_list_new,Integer.parseInt(betItemNum)-fixedResult.size(),result);
					
					//如果存在预设的投注
					if(fixedResult.size()!=0)
					//与预设结果组合
					for(String tmp:result){
						ArrayList<String> resultTmp = new ArrayList<String>();
						// Each combination gets its own copy of the preset list, so fixedResult
						// stays the same for the next combination.
						ArrayList<String> fixedResultCopy = (ArrayList<String>) fixedResult.clone();
						fixedResultCopy.add(tmp);
						GenCombination.Descartes(fixedResultCopy,resultTmp);
						resultNew.addAll(resultTmp);
					}
					//如果不存在预设的投注
					else
						resultNew = result;

					//过关串计算结果
					for (int i = 0; i < resultNew.size(); i++){
						// The code below treats each combination as picks joined by '%', each of
						// the form "match-pick[-odds]", and combines their odds with Arith.mul
						// into one product.
						double temp = 1;
						String curCom = resultNew.get(i).toString();
						//组合内多个玩法的赔率相乘
						for(int j=0;j<curCom.split("%").length;j++){
							String curMatch = curCom.split("%")[j].split("-")[0];
							String curSelect = curCom.split("%")[j].split("-")[1];
							// The pick is converted for every type, so a pick missing from
							// selectItemMap throws and ends with dealFlag 0.
							String curSelectConverted = selectItemMap.get(curSelect).toString();
							double curOdds = 0;
							if("3".equals(type)){
								curOdds = Double.parseDouble(oddsInfo.get(curMatch).get(curSelectConverted).toString());
							}else if("1".equals(type) || "4".equals(type)){
								// For types 1 and 4 the odds come from the pick's third segment,
								// which is "1" for items prepareNew accepted on match_status 3.
								curOdds = Double.parseDouble(curCom.split("%")[j].split("-")[2]);
							}
							//若某场次赔率为零，则表示该场次选择投注的选项没有奖金。
							if(curOdds == 0){
								resultMap.put("dealFlag", 0);
								resultMap.put("dealMsg", "数据异常："+"比赛ID："+curMatch+" 当前选择玩法："+curSelect+":赔率为0");
								return resultMap;
							}
							temp = Arith.mul(temp, curOdds);
						}
						winSum = Arith.add(winSum, temp);
					}
					getCount += resultNew.size();
				}
			}
			//返奖率
			if("3".equals(type)){
				// The return ratio is applied only for type 3; then the sum is scaled by the base
				// stake of 2 and by times.
				winSum = Arith.mul(winSum, ratio);
			}
			//最小投注额成本2元
			winSum = Arith.mul(winSum, 2);
			winSum = Arith.mul(winSum, times);
			// The prize passes through BigDecimal so it can be rounded half-up to two decimals
			// when it is stored.
			BigDecimal b   =   new BigDecimal(winSum); 
			
			resultMap.put("dealFlag", 1);
			resultMap.put("dealMsg", "");
			// resultNew is replaced for each combination size, so this holds only the combinations
			// of the last size processed.
			resultMap.put("getCombination", resultNew);
			// Counts combinations across every size and multiplies by times, e.g. 4 combinations
			// at times 5 gives 20.
			resultMap.put("getCount", getCount*times);
    		if("1".equals(type) || "4".equals(type)){
    			resultMap.put("getResultStr", betDataStr);
    		}else{
				//北单投注结果附加赔率
				resultMap.put("getResultStr", getResultComWithOddBD(betDataStr, oddsInfo));
    		}
    		//预计可派奖总金额
    		resultMap.put("getSum", b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    		return resultMap;
		} catch (Exception e) {
			resultMap.put("dealFlag", 0);
			resultMap.put("dealMsg", e.getMessage());
			return resultMap;
		}
	}
	
	/**
	 * 计算投注中奖注数---传统
	 * @param betDataStr  投注数据字符串
	 * @param playType  玩法
	 * @return
	 */
	public static HashMap<String, Object> calculateWinSumTradition(String betDataStr,int playType){
		// Counts winning tickets from the '#'-separated picks that prepareNew kept; playType 4
		// uses sizes 13 and 14, 5 uses 9 with preset matches, 6 uses 8 and 7 uses 12.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		String resultStr = "";
		switch (playType) {
		case 4:
			int getOneCount = 0;
			int getTwoCount = 0;
				//猜中13场或14场
				String[] str_list = betDataStr.split("#");
				// Exactly 14 kept matches fill the first count and exactly 13 fill the second; any
				// other number leaves both at zero, which becomes "NotGet".
				if(str_list.length<13){
					resultStr = "NotGet";
				}else if(str_list.length == 13){
					ArrayList<String> result = new ArrayList<String>();
					GenCombination.GenCom(str_list,13,result);
					getTwoCount = result.size();
				}else if(str_list.length == 14){
					ArrayList<String> result = new ArrayList<String>();
					GenCombination.GenCom(str_list,14,result);
					getOneCount = result.size();
				}
				
				System.out.println(getOneCount);
				System.out.println(getTwoCount);
				if(getOneCount==0&&getTwoCount==0){
					resultStr = "NotGet";
					}else{
					// Example result for 14 kept matches: "1:<first count>@2:0".
					resultStr = "1:"+getOneCount+"@"+"2:"+ getTwoCount;
				}
		break;
		case 5:
			//猜中9场及以上
			int getOneCount1 = 0;
			String[] str_list1 = betDataStr.split("#");
			if(str_list1.length<9){
				resultStr = "NotGet";
				}
				//非预设的投注
				ArrayList<String> str_array_new1 = new ArrayList<String>();
				//预设的场次
				ArrayList<String> fixedResult1 = new ArrayList<String>();
				for (int i = 0;i<str_list1.length;i++){
					if(str_list1[i].startsWith("@")){
						fixedResult1.add(str_list1[i].replace("@", ""));
					}
					else{
						str_array_new1.add(str_list1[i]);
						}
				}
				
				int size1 = str_array_new1.size();
				String[] str_list_new1 = str_array_new1.toArray(new String[size1]);
				ArrayList<String> resultNew1 = new ArrayList<String>();
				
				//组合注数
				ArrayList<String> result1 = new ArrayList<String>();
				// Preset matches lower the number drawn from the others, so each nine-match ticket
				// contains all of them.
				GenCombination.GenCom(str_list_new1,9-fixedResult1.size(),result1);
				for(String tmp:result1){
					ArrayList<String> result11 = new ArrayList<String>();
					ArrayList<String> fixedResultCopy = (ArrayList<String>) fixedResult1.clone();
					fixedResultCopy.add(tmp);
					GenCombination.Descartes(fixedResultCopy,result11);
					resultNew1.addAll(result11);
				}
				getOneCount1 = resultNew1.size();
			
			System.out.println(getOneCount1);
			if(getOneCount1==0){
				resultStr = "NotGet";
				}else{
				resultStr = "1:"+getOneCount1;
			}
		break;
		case 6:
			//猜中8个
			int getOneCount2 = 0;
			String[] str_list2 = betDataStr.split("#");
			if(str_list2.length<8){
				resultStr = "NotGet";
				}
			ArrayList<String> result2 = new ArrayList<String>();
			// The "NotGet" set above is replaced by the count check below, so the result depends
			// only on how many combinations come back.
			GenCombination.GenCom(str_list2,8,result2);
			getOneCount2 = result2.size();
			
			System.out.println(getOneCount2);
			if(getOneCount2==0){
				resultStr = "NotGet";
				}else{
				resultStr = "1:"+getOneCount2;
			}
		break;
		case 7:
			//猜中12个
			int getOneCount3 = 0;
			String[] str_list3 = betDataStr.split("#");
			if(str_list3.length<12){
				resultStr = "NotGet";
				}
			ArrayList<String> result3 = new ArrayList<String>();
			// Same rule as playType 6, with a combination size of 12.
			GenCombination.GenCom(str_list3,12,result3);
			getOneCount3 = result3.size();
			System.out.println(getOneCount3);
			if(getOneCount3==0){
				resultStr = "NotGet";
			}else{
				resultStr = "1:"+getOneCount3;
			}
		default:
		}
		 // dealFlag is always 1 here; a playType outside 4 to 7 leaves the result string empty.
		 resultMap.put("dealFlag", 1);
		 resultMap.put("dealMsg", "");
		 resultMap.put("getResultStr", resultStr);
		return resultMap;
	}
	public static Map<String,Object> getOddMapFromActionData(String action_data_str){
		// Maps "match-pick" to the third segment, or to "third-fourth" for four-segment items; '@'
		// is removed first. The same map also carries dealFlag and, on failure, dealMsg.
		Map<String,Object> oddMap = new HashMap<String, Object>();
		try {
			String[] selectMatch = action_data_str.split("#");
			for (String selectItem :selectMatch){
				String[] items = selectItem.split(",");
				for (String item : items){
					String newitem = item.replace("@", "");
					//三段时第三段直接作为值，否则取第三、四段
					if(newitem.split("-").length==3){
						oddMap.put(newitem.split("-")[0] + "-" + newitem.split("-")[1], newitem.split("-")[2]);
					}else{
						oddMap.put(newitem.split("-")[0] + "-" + newitem.split("-")[1], newitem.split("-")[2] + "-" + newitem.split("-")[3]);
					}
				}
			}
			oddMap.put("dealFlag", "1");
		} catch (Exception e) {
			oddMap.put("dealFlag", "0");
			oddMap.put("dealMsg", "获取出票时赔率异常  " +e.getMessage());
		}
		return oddMap;
		
	}
	
	/**
	 * Appends "-<odds>" to each item, keeping the ',' and '#' layout, e.g. "101-A#102-H" with
	 * 101-A→2.1 and 102-H→1.8 gives "101-A-2.1#102-H-1.8"; an item without an entry gets "-null".
	 */
	public static String getResultComWithOdd(String action_data_str_old,
													Map<String,Object> oddsMap){
		String action_data_new = "";
		//每个投注项后追加赔率
		action_data_str_old = action_data_str_old.replaceAll("@", "");
		for (int i=0;i<action_data_str_old.split("#").length;i++){
			String action_data_items = action_data_str_old.split("#")[i];
			for (int j=0;j<action_data_items.split(",").length;j++){
				String action_data_item = action_data_items.split(",")[j];
				if(j==action_data_items.split(",").length-1)
				action_data_new += action_data_item + "-" + oddsMap.get(action_data_item);
				else
					action_data_new += action_data_item + "-" + oddsMap.get(action_data_item) + ",";
			}
			if(i!=action_data_str_old.split("#").length-1)
				action_data_new += "#";
		}
		return action_data_new;
	}
	
	/**
	 * 北单投注单场有效投注项的赔率
	 * @param action_data_str_old  原本投注数据
	 * @param oddsMap 赔率数据
	 * @return
	 */
	public static String getResultComWithOddBD(String action_data_str_old,
													Map<String,Map<String,Object>> oddsMap){
		// Appends each pick's database odds as a new '-' segment; the pick is converted with
		// getSelectItemMap into the column name, and the odds are read from oddsMap under the
		// match id and that column.
		String action_data_new = "";
		//格式 比赛场次-投注选择项-赔率
		Map<String, String> selectItemMap =  DataTools.getSelectItemMap();
		for (int i=0;i<action_data_str_old.split("#").length;i++){
			String action_data_items = action_data_str_old.split("#")[i];
			for (int j=0;j<action_data_items.split(",").length;j++){
				String action_data_item = action_data_items.split(",")[j];
				String matchid = action_data_item.split("-")[0];
				String selectItem = action_data_item.split("-")[1];
				// A pick with no mapping throws here; inside calculateWinSum that ends the bet
				// with dealFlag 0.
				String selectItemNew = selectItemMap.get(selectItem).toString();
				//整理成正确的投注结果数据
				if(j==action_data_items.split(",").length-1)
				action_data_new += action_data_item + "-" + oddsMap.get(matchid).get(selectItemNew) ;
				else
					action_data_new += action_data_item + "-" + oddsMap.get(matchid).get(selectItemNew) + ",";
			}
			if(i!=action_data_str_old.split("#").length-1)
				action_data_new += "#";
		}
		return action_data_new;
	}

}
