/*
 * Prints the current time in the 24-hour year-month-day pattern to standard output each time
 * quartz() is called.
 */
package com.bc.buffer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Quartz {
	public static final String YMD = "yyyy-MM-dd HH:mm:ss";
	public void quartz() {
			Date date = new Date();
			SimpleDateFormat dateFormate = new SimpleDateFormat(YMD);
			String createTime = dateFormate.format(date);
			System.out.println(createTime);
		}
}
