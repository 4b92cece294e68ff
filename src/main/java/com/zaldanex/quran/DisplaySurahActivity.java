/*
 * Declares one protected method whose body is empty.
 */
package com.zaldanex.quran;

public class DisplaySurahActivity
{
	
	protected void intiateSurah()
	{
		
	}
}
