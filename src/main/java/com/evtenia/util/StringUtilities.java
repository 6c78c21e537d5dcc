/*
 * Word-wraps text to a maximum line length. Existing line breaks are kept, and only lines longer
 * than the limit are rewrapped at spaces.
 */
package com.evtenia.util;

import java.util.StringTokenizer;

public class StringUtilities 
{
	/**
	 * Wraps at the default width of 80 characters.
	 */
	public static String format(String s)
	{
		return format(s,80);
	}
	
    public static String format(String s, int maxLineLength)
    {
    	// Null input yields an empty string.
    	if(s==null)
    		return "";
        StringBuffer output = new StringBuffer(s.length() + 10);
        // Delimiters are returned as tokens, so each CR and LF is copied through unchanged and the
        // original breaks survive.
        StringTokenizer lineTokenizer = new StringTokenizer(s, "\r\n", true);
        while(lineTokenizer.hasMoreTokens())
        {
            String line = lineTokenizer.nextToken();
            if(line.length()<=maxLineLength)
                output.append(line);
            else
            {
                StringTokenizer wordTokenizer=new StringTokenizer(line, " ", false);
                int lineLength = 0;
                while(wordTokenizer.hasMoreTokens())
                {
                    String word = wordTokenizer.nextToken();
                    // Each word is counted and written with a trailing space, and a word longer
                    // than the limit is never split.
                    word = word + " ";
                    int wordLength = word.length();
                    // Example with limit 10 and "aaaa bbbb cccc": "aaaa " gives 5, "bbbb " gives
                    // 10 (which still fits), and "cccc " would reach 15, so a newline is inserted
                    // first.
                    if(lineLength + wordLength <= maxLineLength)
                    {
                        output.append(word);
                        lineLength += wordLength;
                    } else
                    {
                        output.append("\n");
                        output.append(word);
                        lineLength = wordLength;
                    }
                }
            }
        }
        return output.toString();
    }
}
