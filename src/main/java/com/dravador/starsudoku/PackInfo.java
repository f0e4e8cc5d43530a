/*
 * Holds one list row's display data for a pack; the constructor sets iconResId to -1, meaning no
 * icon.
 */
package com.dravador.starsudoku;

public class PackInfo {
	
	public String title;
	public int index;
	public int iconResId;
	public int puzzleCount;
	public int solvedCount;
	public String price;
	public boolean paid;
	public boolean free;
	
	public PackInfo()
	{
		title="";index=0;iconResId=-1;puzzleCount=0;solvedCount=0;price="";paid=false;free=false;
	}
}
