/*
 * Builds a JdbcTemplate from the classpath jdbc.properties (url, username, password) and hands it
 * to DataTools. It then runs OpenTools.dealOpen with the optional open type and ID arguments and
 * prints the reply.
 */
package com.obvafen.open;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

// 示例：按jdbc.properties连接数据库，开奖并输出结果
public class OpenExample {

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (InputStream in = OpenExample.class.getResourceAsStream("/jdbc.properties")) {
			p.load(in);
		}
		DataTools.setJdbcTemplate(new JdbcTemplate(new DriverManagerDataSource(p.getProperty("url"), p.getProperty("username"), p.getProperty("password"))));
		// 无参数时开奖全部待开奖投注
		String openType = args.length > 0 ? args[0] : "";
		// A single argument leaves the ID empty.
		String openID = args.length > 1 ? args[1] : "";
		System.out.println(OpenTools.dealOpen(openType, openID));
	}
}
