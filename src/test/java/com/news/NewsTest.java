/*
 * Checks the news screen against stubs/server/data/news.json, read relative to the working
 * directory. It opens News, waits until rows appear, and compares each row's title, date and text
 * with the item at the same index in the file.
 */
package com.news;

import static com.jackkey.Screens.text;
import static com.jackkey.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.jackkey.R;
import com.jackkey.Screens;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the news lists every item the server holds with its title, date and text. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void listsTheServersNews() throws Exception {
		Screens.startServer();
		JSONArray held = new JSONObject(new String(Files.readAllBytes(
				Paths.get("stubs/server/data/news.json")), "UTF-8")).getJSONArray("news");
		// Requiring at least two items means a screen that shows only one row, or shows them out
		// of order, fails.
		assertTrue(held.length() >= 2);

		News news = Robolectric.buildActivity(News.class).setup().get();
		LinearLayout rows = (LinearLayout) news.findViewById(R.id.newsList);
		// The rows arrive after a server reply, so the test waits. Once any row is there, it
		// expects every item at once and in the file's order.
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals(held.length(), rows.getChildCount());
		for (int i = 0; i < held.length(); i++) {
			JSONObject item = held.getJSONObject(i);
			View row = rows.getChildAt(i);
			assertEquals(item.getString("title"), text(row, R.id.newsTitle));
			assertEquals(item.getString("date"), text(row, R.id.newsDate));
			assertEquals(item.getString("text"), text(row, R.id.newsText));
		}
	}
}
