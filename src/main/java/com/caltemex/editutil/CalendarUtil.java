/*
 * Static date helpers built on java.util.Calendar: month lengths with leap years, the current date
 * and time fields, day arithmetic, the weekday a month starts on, and checks of a CustomDate
 * against today. Months going in and out are 1-based, converted from Calendar's 0-based MONTH by
 * adding one. Each getCurrent method reads a fresh Calendar.getInstance(), so isToday and
 * isThisMonth read the clock once per field.
 */
package com.caltemex.editutil;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
	
	public static String[] WEEK_DAY_NAMES = {"周日", "周一", "周二", "周三",  
        "周四", "周五", "周六" }; 
	
    /**
     * A month outside 1..12 moves one year and snaps to the nearest end: any value above 12
     * becomes January of the next year (14 gives January), and any value below 1 becomes December
     * of the previous year.
     */
    public static int getDaysInMonth(int year,int month){  
        if (month > 12) {  
            month = 1;  
            year += 1;  
        } else if (month < 1) {  
            month = 12;  
            year -= 1;  
        }
        int[] arr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};  
  
        int days = 0;  
  
        // Gregorian leap rule: 2024 and 2000 give February 29 days, 1900 gives 28.
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {  
            arr[1] = 29;
        }  
        
        try {  
            days = arr[month - 1];  
        } catch (Exception e) {  
            e.getStackTrace();  
        }  
  
        return days;  
    }  
    
    public static int getCurrentYear(){  
        return Calendar.getInstance().get(Calendar.YEAR);  
    }  

    public static int getCurrentMonth(){  
        return Calendar.getInstance().get(Calendar.MONTH)+1;  
    }  

    public static int getCurrentDay(){  
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);  
    }  
    
    public static int getCurrentWeekday(){  
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);  
    }  

    public static int getCurrentHour(){  
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);  
    }  

    public static int getCurrentMinute(){  
        return Calendar.getInstance().get(Calendar.MINUTE);  
    }  
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 8 minus the weekday lands on the
     * next Sunday. Wednesday (4) adds 4, and Sunday (1) adds a full 7.
     */
    public static CustomDate getNextWeekStart(){
    	Calendar calendar = Calendar.getInstance();  
        int currentWeekday = CalendarUtil.getCurrentWeekday();
        calendar.add(Calendar.DATE, 7-currentWeekday+1);
        return new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
        		calendar.get(Calendar.DATE));
    }
    
    /**
     * The month argument goes straight into Calendar.MONTH and so is 0-based, while result[1] is
     * 1-based. For example, addDays(2016, 7, 31, 1) starts from August 31 and returns {2016, 9,
     * 1}.
     */
    public static int[] addDays(int cyear,int cmonth,int cday,int adddays) {
    	int result[] = new int[3];
    	Calendar calendar = Calendar.getInstance();  
    	calendar.set(Calendar.YEAR, cyear);
    	calendar.set(Calendar.MONTH, cmonth);
    	calendar.set(Calendar.DAY_OF_MONTH, cday);
    	calendar.add(Calendar.DAY_OF_MONTH, adddays);
    	result[0] = calendar.get(Calendar.YEAR);
        result[1] =calendar.get(Calendar.MONTH)+1;
        result[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return result;
	}
    
    /**
     * Subtracting one turns DAY_OF_WEEK into 0 for Sunday through 6 for Saturday, the same order
     * as WEEK_DAY_NAMES.
     */
    public static int getFirstWeekdayOfMonth(int year ,int month){
    	Calendar c = Calendar.getInstance();  
        c.setTime(CalendarUtil.getFirstDateOfMonth(year, month));
        int day=c.get(Calendar.DAY_OF_WEEK)-1;
        return day<0?0:day;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static Date getFirstDateOfMonth(int year,int month){
    	// Builds a yyyy-MM-dd string with a zero-padded month, so year 2016 and month 8 give
    	// "2016-08-01". On a ParseException the message is printed and null is returned.
    	String dates =year+"-"+(month>9?month:("0"+month))+"-01"; 
    	Date currentDate=null;
        try{  
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");  
            currentDate = dateformat.parse(dates);  
        }catch(ParseException e){  
            System.out.println(e.getMessage());  
        }  
    	return currentDate;
    }
    public static boolean isToday(CustomDate date) {  
        return date.year == getCurrentYear() && date.month == getCurrentMonth()  
                && date.day == getCurrentDay();  
    }  

    /**
     * Compares the year and month only, so any day of the current month matches.
     */
    public static boolean isThisMonth(CustomDate date) {  
        return date.year == getCurrentYear()  
                && date.month == getCurrentMonth();  
    }  
}
