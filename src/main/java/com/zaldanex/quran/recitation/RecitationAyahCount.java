/*
 * The number of ayat of each surah and its English name, both indexed by surah number from 1 to
 * 114; index 0 is unused.
 */
package com.zaldanex.quran.recitation;

/**
 * These are static tables, read directly without an instance, by the download check and the tests.
 */
public class RecitationAyahCount {

	/**
	 * The array has 115 entries, so that surah n is at index n; for example, ayahCount[1] is 7 and
	 * ayahCount[2] is 286. RecitationDownloadDialog compares a surah folder's file count against
	 * this value, so a wrong entry makes a complete folder look incomplete, or the reverse.
	 */
	public static int[] ayahCount = {
			0, 7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110,
			98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88,
			75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
			14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19,
			36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4,
			7, 3, 6, 3, 5, 4, 5, 6 };

	/**
	 * The entries must stay aligned with ayahCount and with the database's surahNameEnglish
	 * column. ArabicAndDataTest compares every name against the database, so spelling and quoting
	 * must match exactly.
	 */
	public static String[] surahEnglishNames = {
			"", "The Opener", "The Cow", "Family of Imran", "The Women", "The Table Spread",
			"The Cattle", "The Heights", "The Spoils of War", "The Repentance", "Jonah", "Hud",
			"Joseph", "The Thunder", "Abraham", "The Rocky Tract", "The Bee", "The Night Journey",
			"The Cave", "Mary", "Ta-Ha", "The Prophets", "The Pilgrimage", "The Believers",
			"The Light", "The Criterion", "The Poets", "The Ant", "The Stories", "The Spider",
			"The Romans", "Luqman", "The Prostration", "The Combined Forces", "Sheba",
			"Originator", "Ya Sin", "Those who set the Ranks", "The Letter \"Saad\"", "The Troops",
			"The Forgiver", "Explained in Detail", "The Consultation", "The Ornaments of Gold",
			"The Smoke", "The Crouching", "The Wind-Curved Sandhills", "Muhammad", "The Victory",
			"The Rooms", "The Letter \"Qaf\"", "The Winnowing Winds", "The Mount", "The Star",
			"The Moon", "The Beneficent", "The Inevitable", "The Iron", "The Pleading Woman",
			"The Exile", "She that is to be examined", "The Ranks", "The Congregation, Friday",
			"The Hypocrites", "The Mutual Disillusion", "The Divorce", "The Prohibition",
			"The Sovereignty", "The Pen", "The Reality", "The Ascending Stairways", "Noah",
			"The Jinn", "The Enshrouded One", "The Cloaked One", "The Resurrection", "The Man",
			"The Emissaries", "The Tidings", "Those who drag forth", "He Frowned",
			"The Overthrowing", "The Cleaving", "The Defrauding", "The Sundering",
			"The Mansions of the Stars", "The Nightcommer", "The Most High", "The Overwhelming",
			"The Dawn", "The City", "The Sun", "The Night", "The Morning Hours", "The Relief",
			"The Fig", "The Clot", "The Power", "The Clear Proof", "The Earthquake", "The Courser",
			"The Calamity", "The Rivalry in world increase", "The Declining Day", "The Traducer",
			"The Elephant", "Quraysh", "The Small kindnesses", "The Abundance", "The Disbelievers",
			"The Divine Support", "The Palm Fiber", "The Sincerity", "The Daybreak", "Mankind" };

	/**
	 * There is no bounds check. Index 0 returns 0, and a surah below 0 or above 114 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getAyahCount(int surah) {
		return ayahCount[surah];
	}
}
