/*
 * Formats a date and time, held as separate fields, into text by expanding a compact pattern of
 * letter runs and appending the result to a TextBuffer. The fields are filled once: either from a
 * Date in the default time zone through the Date constructor, or from epoch milliseconds in UTC
 * through setTime. format then reads them without changing anything except the AM/PM flag. Each
 * run of one repeated letter becomes a letter plus a repeat count, which picks the width or the
 * name form, and appendNumber does all numeric padding. The hour offset from computeZoneOffset
 * feeds both the 'G' and 'Z' tokens.
 */
package BellaNo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarFormatter
{
	/**
	 * Indexed by hour offset plus 12, so offsets -12 through 12 map to entries 0 through 24;
	 * getZoneName also sends offset 13 to the last entry.
	 */
	private static final String[] zoneNames = { "IDLW" , "NT " , "AHST" , "YST" , "PST" , "MST" , "CST" , "EST" , "EDT" , "" , "AT " , "WAT" , "GMT" , "CET" , "EET" , "BT " , "" , "" , "" , "" , "CCT" , "JST" , "GST" , "" , "IDLE" };

    private static final String[] shortMonthNames = 
                              {"Jan", "Feb", "Mar", "Apr",
	                           "May", "Jun", "Jul", "Aug",
	                           "Sep", "Oct", "Nov", "Dec" };
	private static final String[] longMonthNames =  
                              {"January", "February", "March", "April",
	                           "May", "June", "July", "August",
	                           "September", "October", "November", "December" };
	/**
	 * The weekday tables are indexed 0 for Sunday through 6 for Saturday, matching dayOfWeek as
	 * setFromDate stores it.
	 */
	private static final String[] twoLetterWeekdays =  
								  {"Su", "Mo", "Tu", "We",
								   "Th", "Fr", "Sa" };
	private static final String[] shortWeekdayNames =  
								  {"Sun", "Mon", "Tue", "Wed",
								   "Thu", "Fri", "Sat" };
	private static final String[] longWeekdayNames =  
								  {"Sunday", "Monday", "Tuesday", "Wednesday",
								   "Thursday", "Friday", "Saturday" };
	
	/**
	 * Month is stored 1-based (1 to 12) and dayOfWeek 0-based; every field stays 0 until
	 * setFromDate runs, which the no-argument and null-Date constructors never call.
	 */
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;
	private int dayOfWeek = 0;
	
	private int hourOfDay = 0;
	private int minute = 0;
	private int second = 0;
	private int millisecond = 0;
	/**
	 * Set by setFromDate from the calendar, and overwritten by getHour12 whenever an 'h' token is
	 * formatted.
	 */
	private boolean isAm = true;
	/**
	 * Whole hours from UTC; it is 0 after setTime, because the fields are then read in UTC.
	 */
	private int zoneOffset = 0;
	
	/**
	 * Same as passing false: only zoneOffset is computed, from the current time, and the date
	 * fields stay zero.
	 */
	public CalendarFormatter()
    {
        this(false);
    }

	private boolean isNull(Date d)
    {
        return ( d == null );
    }
    public int computeZoneOffset(Date date)
    {
        int offset = 0;
        Calendar cal = Calendar.getInstance();
        // Integer division drops any part of an hour, so a +5:30 zone yields 5; the raw offset
        // comes from the default time zone, not from the given date.
        offset = cal.get(Calendar.ZONE_OFFSET) / (3600 * 1000);
        // A null date tests daylight time at the current moment; one hour is added while daylight
        // time is in effect at that instant.
        Date now = ( isNull(date) ) ? new Date()  : date;
        if (cal.getTimeZone().inDaylightTime(now))
        {
            ++offset;
        }
        return offset;

    }
	public CalendarFormatter(boolean useCurrentTime)
	{
        // A null Date still computes zoneOffset but leaves every date field at 0.
        this( ( useCurrentTime ) ? new Date() : null );
    }
	public CalendarFormatter(Date date)
	{
        zoneOffset = computeZoneOffset(date);
        if ( !isNull(date)  )
        {
            // false keeps the default time zone, which is the zone that the computed zoneOffset
            // describes.
            setFromDate(date, false);

        }
    }
	
	private void setFromDate(Date date, boolean needsUTC)
	{
		Calendar cal = Calendar .getInstance();
		cal.setTime(date);
		if ( needsUTC)
		{
		    // Changing the zone after setTime makes the calendar recompute its fields for the same
		    // instant in UTC.
		    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, hence the 1 added here and the month - 1 used when indexing
		// the name tables.
		month = 1 + cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives array index 0 to 6.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		
		isAm = ( Calendar.AM == cal.get(Calendar.AM_PM) );
		hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		second = cal.get(Calendar.SECOND);
		millisecond = cal.get(Calendar.MILLISECOND);
	}
	
	public void setTime(long epoch)
	{
	    // Zeroed before the fields are read in UTC, so the 'G' token prints +0 and 'Z' picks entry
	    // 12.
	    this.zoneOffset = 0;
		setFromDate(new Date(epoch), true);
	}
	
	/**
	 * Maps 13..23 to 1..11; hour 0 stays 0, and the 'h' token prints it as 12. This also
	 * overwrites isAm, so an 'a' token later in the same pattern reads this value.
	 */
	public int getHour12()
	{
	    isAm = ( hourOfDay < 12 );
	    return hourOfDay - ( (isAm) ? 0 : 12 );
	}
	public String getZoneName()
    {
        // Offsets 12 and 13 both resolve to index 24, the last entry.
        if (zoneOffset == 13)
        {
            return zoneNames[zoneOffset + 11];
        }
        else
        {
            return zoneNames[zoneOffset + 12];
        }
    }
	
	public int format(TextBuffer sb, String expression)
	{
		int result = 0;
		
		TextBuffer pattern = new TextBuffer();
		pattern.setText(expression);
		// Walks the pattern once; i is also advanced inside the loop, by the run collapse and by
		// quoted text.
		for ( int i = 0 ; i < pattern.length() ; ++i)
		{
			char c = 0;
			int repeats = 1;
			c = pattern.charAt(i);
			// Collapses a run of the same letter into one token, so "yyyy" becomes y with repeats
			// 4, leaving i on the last character of the run.
			while ( ((i + 1 ) < pattern.length() ) && ( pattern.charAt(i + 1) == c ) )
			{
			    ++i;
			    ++repeats;
			}
			switch (c)
			{
        			case 'y':
        			case 'Y':
        				// One to three letters give width 2 with paddingIsMinSize set, so a year
        				// longer than two digits is shortened by removeChars; four or more letters
        				// give width 4.
        				switch ( repeats )
        				{
        					case 1: case 2: case 3:
        						appendPadded(sb, year, 2, '0');
        						break;
        					default:
        						appendPadded(sb, year, min(repeats,4), '0');
        						break;
        				}
        				break;
        			case 'M':
        				// One or two letters print the number, padded to two digits only for MM;
        				// three letters give the short name and four or more the long one.
        				switch ( repeats )
        				{
        					case 1: case 2:
        						appendNumber(sb, month, min(repeats,2), '0', false);
        						break;
        					case 3:
        						sb.append(shortMonthNames[month - 1]);
        						break;
        					default:
        						sb.append(longMonthNames[month - 1]);
        						break;
        				}
        				break;
        			case 'd':
        				appendNumber(sb,dayOfMonth,min(repeats,2), '0', false);
        				break;
        			case 'D':
        				// D picks the weekday form: one letter gives the two-letter name, two
        				// gives the short name, and three or more give the full name.
        				switch ( repeats )
        				{
        					case 1:
        						sb.append(twoLetterWeekdays[dayOfWeek]);
        						break;
        					case 2:
        						sb.append(shortWeekdayNames[dayOfWeek]);
        						break;
        					default:
        						sb.append(longWeekdayNames[dayOfWeek]);
        						break;
        				}
        				break;
        			case 'h':
        				// Hour 0 on the 12-hour clock is shown as 12
        				int hour = getHour12();
        				if ( hour == 0)
        				{
        					appendNumber(sb, 12, min(repeats, 2), '0',false);
        				}
        				else
        				{
        					appendNumber(sb, hour, min(repeats, 2), '0',false);
        				}
        				break;
        			case 'H':
        				appendNumber(sb,hourOfDay,min(repeats,2), '0', false);
        				break;
        			case 'm':
        				appendNumber(sb,minute,min(repeats,2), '0', false);
        				break;
        			case 's':
        				appendNumber(sb,second,min(repeats,2), '0', false);
        				break;
        			case 'x':
        				// Milliseconds are always padded to three digits whatever the run length,
        				// so 7 ms prints 007.
        				appendNumber(sb,millisecond,3, '0', false);
        				break;
        			case 'G':
        				// The sign is written before the digits so that padding lands after it;
        				// with offset -5 and GGG this prints -, then 05, then 00, giving -0500.
        				int offset = zoneOffset;
        				if ( offset < 0 )
        				{
        				    sb.append('-');
        					offset = 0 - offset;
        				}
        				else
        				{
        					sb.append('+');
        				}
        				appendNumber(sb,offset , min(repeats, 2), '0', false);
        				if ( repeats > 2)
        				{
        				    sb.append("00");
        				}
        				break;
        			case 'A': case 'a':
        				// A and a behave alike: one letter prints A or P, and two or more print AM
        				// or PM.
        				switch ( repeats )
        				{
        					case 1:
        						sb.append((isAm) ? "A" : "P");
        						break;
        					default:
        						sb.append((isAm) ? "AM" : "PM");
        						break;
        				}
        				break;
        			case 'Z':
        				sb.append(getZoneName());
        				break;
        			case '\'':
        				// Copy quoted text literally up to the closing quote
        				++i;
        				// The loop stops on the closing quote, which the outer ++i then skips; a
        				// pattern with no closing quote copies everything left. A run of quotes
        				// was already collapsed above, so two adjacent quotes open one quoted
        				// section rather than printing a quote.
        				while ( i < pattern.length() )
        				{
        					char quotedChar = pattern.charAt(i);
        					if ( quotedChar == '\'' )
        					{
        						break;
        					}
        					sb.append(quotedChar);
        					++i;
        				}
        				break;
        			default:
        				// Any other character, including separators such as '-' or ':', is copied
        				// as many times as it was repeated.
        				while ( repeats-- > 0)
        				{
        					sb.append(c);
        				}
        				break;
			}
		}
		return(result);
	}
	
	private static int min(int x, int y)
	{
	    return ( x <= y ) ? x : y ;
	}
    /**
     * Called only for the year; the true flag lets appendNumber shorten a number that is longer
     * than size.
     */
    private int appendPadded(TextBuffer sb, int nbr, int size, char padWith)
    {
        return ( appendNumber(sb, nbr, size, padWith, true));
    }
	
	private int appendNumber(TextBuffer sb, int nbr, int size, char padWith, boolean paddingIsMinSize)
	{
		int result = 0;

		TextBuffer tmpSb = new TextBuffer();
        // The minus sign goes straight to sb, ahead of any padding, and the digits are then
        // handled as a positive number.
        if ( nbr < 0 )
        {
            sb.append("-");
            nbr = 0 - nbr;
        }

		tmpSb.append(nbr);
		// tmpSb does not change inside this loop, so it appends exactly size minus the digit count
		// of pad characters, and none when the number already fills the width; for example, 7 with
		// size 2 gets one '0'.
		for ( int i = 0 ; i < size - tmpSb.length() ; ++i)
		{
			sb.append(padWith);
		}
		// Only with paddingIsMinSize, and only when the digits exceed size, is removeChars asked
		// to drop length minus size characters; for example, year 2024 at size 2 drops 2.
		if ( paddingIsMinSize && ( size  < tmpSb.length() ))
		{
		    tmpSb.removeChars(tmpSb.length() - (size));
		}
		// Returns whatever sb.append reports for the digits; format does not use this value.
		result = sb.append(tmpSb.getText());

		return(result);
	}

	
}
