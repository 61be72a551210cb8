/*
 * Holds a fixed set of scripture quotes and returns one at random for the splash screen.
 */
package com.app.magazines;

import java.util.Random;

public class AppQuote {
	public static String[] quotes 			= {	"“In the beginning God created the heavens and the earth” (Genesis 1:1)." ,
												"“Come and see the works of God; He is awesome in His doing toward the sons of men. He turned the sea into dry land; they went through the river on foot. There we will rejoice in Him” (Psalm 66:5-6).",
												"“The LORD is my shepherd; I shall not want” (Psalm 23:1).",
												"“Through the LORD’s mercies we are not consumed, because His compassions fail not. They are new every morning; great is Your faithfulness” (Lamentations 3:22-23). ",
												"“Do not fear, little flock, for it is your Father’s good pleasure to give you the kingdom” (Luke 12:32).",
												"“Now may the God of hope fill you with all joy and peace in believing, that you may abound in hope by the power of the Holy Spirit” (Romans 15:13).",
												"“Whatever your hand finds to do, do it with your might; for there is no work or device or knowledge or wisdom in the grave where you are going” (Ecclesiastes 9:10)." };
	
	public static String getQuote() {
		Random rand = new Random();
		// nextInt(quotes.length) returns 0 to length minus 1, which with the seven entries here is
		// 0 to 6, always a valid index; an empty array would make nextInt throw.
		int index = rand.nextInt(quotes.length);
		return quotes[index];
	}
}
