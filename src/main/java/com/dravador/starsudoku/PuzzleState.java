package com.dravador.starsudoku;

import java.util.HashSet;

/**
 * Plain per-cell fields; memos stays null until assigned.
 */
public class PuzzleState {
	int regionColor;
	int rowLine;
	int number;
	int region;
	int answer;
	int fallingLine;
	boolean pointsUp;
	float centerY;
	float centerX;
	int risingLine;
	boolean editable;
	HashSet<Integer> memos;
	
}
