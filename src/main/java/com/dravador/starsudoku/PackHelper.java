/*
 * Maps each puzzle pack type to fixed properties: a difficulty level, whether it is free, a puzzle
 * limit, a short code, a display label, a star preference key and a star image. The lookups are
 * independent switches; hasAnyPurchase joins packCode with stored preferences to tell whether any
 * non-free pack is marked as bought.
 */
package com.dravador.starsudoku;

import android.content.SharedPreferences;

public class PackHelper {
	enum PackType {
		kPackNormalFree,
		kPackBeginner1,
		kPackEasy1,
		kPackModerate1,
		kPackHard1,
		kPackExtreme1
	};
	/**
	 * Only the free pack depends on total, by integer division (total 7 gives 3); kPackBeginner1
	 * has no case and falls to the default 0.
	 */
	static int difficulty(PackType pack, int total)
	{
		switch (pack) {
		case kPackNormalFree:
			return total / 2;
		case kPackEasy1:
			return 1;
		case kPackModerate1:
			return 2;
		case kPackHard1:
			return 3;
		case kPackExtreme1:
			return 4;
		default:
			return 0;
		}
	}

	static boolean isFree(PackType pack)
	{
		switch (pack) {
		case kPackNormalFree:
			return true;
		default:
			return false;
		}
	}

	static int puzzleLimit(PackType pack)
	{
		switch (pack) {
		case kPackNormalFree:
			return 10;
		default:
			return 100;
		}
	}

	static String packCode(PackType pack)
	{
		switch (pack) {
		case kPackNormalFree:
			return "norm_free";
		case kPackBeginner1:
			return "be_1";
		case kPackEasy1:
			return "ea_1";
		case kPackModerate1:
			return "mo_1";
		case kPackHard1:
			return "ha_1";
		case kPackExtreme1:
			return "ex_1";
		default:
			return "";
		}
	}

	static String displayName(PackType pack)
	{
		switch (pack) {
		case kPackNormalFree:
			return "Normal Free";
		case kPackBeginner1:
			return "Beginner";
		case kPackEasy1:
			return "Easy";
		case kPackModerate1:
			return "Moderate";
		case kPackHard1:
			return "Hard";
		case kPackExtreme1:
			return "Extreme";
		default:
			return "";
		}
	}

	static String starKey(PackType pack)
	{
		switch (pack) {
		case kPackBeginner1:
			return "star_beginner";
		case kPackEasy1:
			return "star_easy";
		case kPackModerate1:
			return "star_moderate";
		case kPackHard1:
			return "star_hard";
		case kPackExtreme1:
			return "star_extreme";
		default:
			return "";
		}
	}

	static int starDrawable(PackType pack)
	{
		switch (pack) {
		case kPackNormalFree:
			return R.drawable.sub_star_free;
		default:
			return R.drawable.sub_star;
		}
	}

	static boolean hasAnyPurchase(SharedPreferences prefs)
	{
		boolean hasAnyPurchase = false;
		for (PackType pack : PackType.values()) {
			if (pack != PackType.kPackNormalFree) {
				// A pack counts as bought only when the int stored under the prefix plus its code,
				// such as "KEY_HAS_PURCHASED_PREFIXea_1", equals 1; a missing key reads as 0.
				int stored = prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + packCode(pack), 0);
				if (stored == 1) {
					hasAnyPurchase = true;
				}
			}
		}
		return hasAnyPurchase;
	}
}
