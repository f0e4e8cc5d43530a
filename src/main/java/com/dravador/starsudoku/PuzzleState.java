package com.dravador.starsudoku;

import java.util.HashSet;

/**
 * Plain per-puzzle fields; filledCells stays null until assigned.
 */
public class PuzzleState {
	int moveCount;
	int elapsedSeconds;
	int bestSeconds;
	int starCount;
	int score;
	int hintCount;
	boolean finished;
	float zoomScale;
	float progressRatio;
	int errorCount;
	boolean paused;
	HashSet<Integer> filledCells;
	
}
