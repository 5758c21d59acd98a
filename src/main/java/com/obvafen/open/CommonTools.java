/*
 * Indexes query rows by the string form of one column. Rows sharing a key keep only the last one,
 * and a row missing the key throws.
 */
package com.obvafen.open;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTools {

	//将查询结果按key列的值转换为映射
	public static Map<String,Map<String,Object>> listToMap(String key,List<Map<String,Object>> rows){
		Map<String,Map<String,Object>> result=new HashMap<String, Map<String,Object>>();
		for(Map<String,Object> row:rows){
			result.put(row.get(key).toString(), row);
		}
		return result;
	}
}
