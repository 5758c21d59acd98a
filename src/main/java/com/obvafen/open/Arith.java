/*
 * Adds and multiplies doubles via BigDecimal built from each value's decimal string, so 0.1 + 0.2
 * returns 0.3.
 */
package com.obvafen.open;

import java.math.BigDecimal;

//精确的浮点数运算，经BigDecimal计算避免二进制误差
public class Arith {

	//两数相加
	public static double add(double v1,double v2){
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	//两数相乘
	public static double mul(double v1,double v2){
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
