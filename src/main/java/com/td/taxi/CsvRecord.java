/*
 * Splits a line on commas, then cuts the last field at its first '*' unless that '*' comes first,
 * so "A,B,C*7F" gives A, B, C; getPart returns "" for any index past the end.
 */
package com.td.taxi;

public class CsvRecord 
{
	String [] parts = null;
	static final String SEPARATOR = ",";
	
	public int getCount()
	{
		return parts.length;
	}
	
	public String getPart(int index)
	{
		if (index<parts.length) return parts[index]; else return "";
	}
	
	public void parse(String string)
	{
    	parts = string.split(SEPARATOR);
    	
    	if (parts.length > 0)
    	{
    		String lastPart = parts[parts.length-1];
    		int pos = lastPart.indexOf("*");
    		if (pos > 0 && pos <= lastPart.length())
    		{
    			parts[parts.length-1] = lastPart.substring(0, pos);
    		}
    	}
	}
}
