/*
 * Steps through the matches of a Matcher over its input, keeping the bounds of the latest match
 * and the end of the match before it. Construction and reset rewind the matcher and run one
 * search, and found records whether that first search matched.
 */
package BellaNo;

import java.util.regex.Matcher;

/**
 * RegexScanner
 * 
 */
class RegexScanner
{
	
	private Matcher matcher = null;
	
	private int start = 0;
	
	private int end = 0;
	
	private int previousEnd = 0;
	
	private boolean found = false;
	
	private String input = "";

	/**
	 * 构造方法
	 */
	public RegexScanner(String input, Matcher matcher)
	{
		this.input = input;
		this.matcher = matcher;
		reset();
	}

	/**
	 * @return the found
	 */
	public boolean isFound()
	{
		return found;
	}

	/**
	 * 执行查找
	 */
	public boolean find()
	{
		boolean result = false;
		if (this.matcher != null)
		{
			result = this.matcher.find();
			if (result)
			{
				// Positions change only on a successful match, so a failed search keeps the last
				// bounds.
				this.previousEnd = this.end;
				this.start = this.matcher.start();
				this.end = this.matcher.end();
			}
		}
		return result;
	}

	/**
	 * 组方法
	 */
	public String group(int i)
	{
		return this.matcher.group(i);
	}

	/**
	 * reset
	 */
	public void reset()
	{
		if (this.matcher != null)
		{
			this.matcher.reset();
		}
		this.start = 0;
		this.end = 0;
		this.previousEnd = 0;
		this.found = this.find();
	}

}
