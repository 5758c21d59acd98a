/*
 * Lists every way to take one item from each of n chosen comma-separated groups. GenCom steps
 * through each n-of-m selection of groups with a boolean mask. MakeCom gathers the selected
 * groups, and Descartes expands them into their Cartesian product, appending each pick as a
 * "%"-joined string. All results accumulate in the caller's list, which is never cleared.
 */
package com.obvafen.open;

import java.util.ArrayList;

public class GenCombination {

    // 各组按逗号拆分后求笛卡尔积，每个结果的各项以%连接
    public static void Descartes( ArrayList<String> str_list,ArrayList<String> result) {
    	// One array per partial pick, with one slot per group, filled in one group at a time.
    	ArrayList<String[]> result_char_list=new ArrayList<String[]>();
    	ArrayList<String[]> tmp_char_list;
    	String cur_str;
    	for (int index=0;index<str_list.size();index++){
    		cur_str=str_list.get(index);
    		if (index==0){
    			for (int i=0;i<cur_str.split(",").length;i++){
    				String[] tmp=new String[str_list.size()];
    				tmp[index]=cur_str.split(",")[i];
    				result_char_list.add(tmp);
    			}
    		}else{
    			// The shallow copy holds the previous partial arrays. Each array is written at
    			// this index and cloned once per item, because the same array is reused for every
    			// item of the current group. For example, "a,b" and "c,d" give a%c, a%d, b%c, b%d.
    			tmp_char_list= ( ArrayList<String[]>)result_char_list.clone();
    			result_char_list.clear();
    			for(int i=0;i<tmp_char_list.size();i++){
    				for (int k=0;k<cur_str.split(",").length;k++){
    					String[] tmp=tmp_char_list.get(i);
    					tmp[index]=cur_str.split(",")[k];
    					result_char_list.add(tmp.clone());
    				}
    			}
    		}
    	}
    	for (int i=0;i<result_char_list.size();i++){
    		String tmp="";
    		for(int j=0;j<result_char_list.get(i).length;j++){
    			// Puts "%" between items and none after the last.
    			if (j!=result_char_list.get(i).length-1){
    				tmp=tmp+result_char_list.get(i)[j]+"%";
    			}else{
    				tmp=tmp+result_char_list.get(i)[j];
    			}
    		}
    		result.add(tmp);
    	}
       
    }
    private static void MakeCom(String[] str_list,boolean[] flags,ArrayList<String> result){
    	ArrayList<String> choice_str = new ArrayList<String>();
    	for (int i=0;i<str_list.length;i++){
    		// Keeps the flagged groups in their original order.
    		if (flags[i]==true){
    			choice_str.add(str_list[i]);
    		}
    	}
    	Descartes(choice_str,result);
    }

    // 从str_list中任选n组，对每种选法求笛卡尔积
    public static void GenCom( String[] str_list, int n ,ArrayList<String> result)  
    {  
    	// An n outside 1 to the group count adds nothing to result.
    	if (n<=0 || n>str_list.length){
    		return ;
    	}
    	boolean[] flags = new boolean[str_list.length];  
        for (int i = 0; i < n; i ++)  
                flags[i] = true;  
        for (int i = n; i < str_list.length; i ++)  
                flags[i] = false;  

        // The first selection is the first n groups.
        MakeCom(str_list, flags, result);
          
        // 非递归地枚举其余组合
        while(true)  
        {  
                boolean move = false;
                int num_count = 0 ;
                for (int i = 0; i < str_list.length - 1; i ++)  
                {  
                        // Finds the first selected group followed by an unselected one, moves that
                        // mark one place right, and packs the marks to its left back to the start.
                        // With 3 groups and n=2 the masks go 110, 101, 011.
                        if (flags[i] && !flags[i + 1])  
                        {  
                                flags[i] = false;  
                                flags[i + 1] = true;  
                                for (int j = 0; j < num_count;j++){
                                	flags[j] = true;  
                                }
                                for (int j = num_count; j < i;j++){
                                	flags[j] = false;  
                                }
                                move = true;  
                                break;  
                        }  
                        else if (flags[i])  
                        {  
                                // Counts the selected groups seen before the pair, which are the
                                // marks to pack left.
                                num_count ++;  
                        }
                }  
                    
                if (move){
                	MakeCom(str_list,flags,result);
                } else{
                	// No such pair remains once every mark sits at the end, which is the last
                	// selection.
                	break;  
                }  
        }
        
    }

    // 示例：输出组合结果
    public static void main( String[] args )
    {  
    	String src_str="001-home_win,001-home_lose#002-home_win,002-home_lose#003-home_win,003-home_lose#005-home_win";
    	String[] str_list=src_str.split("#");
    	ArrayList<String> result=new ArrayList<String>();
    	// n equals the group count, so there is only one selection, giving 2*2*2*1 = 8 lines.
    	GenCom(str_list, 4,result);
        for (int i=0;i<result.size();i++){
        	System.out.print(i+": "+result.get(i)+"\r\n");  
        }
    
     }
}
