/*
 * Supplies current-time strings in two fixed patterns, and a formatter that groups digits for
 * display.
 */
package kr.co.bradevan.waitnumberstorem.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
	//오늘날짜를 가져오기 위한 변수 선언
	static String nowDate;
	static Date today ;
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat sfMilliSec = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	static String nowTime = "";

	/**
	 * Each call overwrites the static today and nowDate, which both date methods share.
	 */
	public static String getNowDate(){
		today = new Date();
		nowDate = sf.format(today);
		return nowDate;
	}

	public static String getNowDateMiliSec(){
		today = new Date();
		nowDate = sfMilliSec.format(today);
		return nowDate;
	}

	//표시용 금액포멧
	public static String numFormatForShow(String tmpNum){
		double num = Double.parseDouble(tmpNum);
		DecimalFormat df = new DecimalFormat("#,##0");
		return df.format(num);
	}

}
