package com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jackkey.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** Job 3: the news lists every item the server holds with its title, date and text. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheServersNews() throws Exception {
		StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		JSONArray held = new JSONObject(new String(Files.readAllBytes(
				Paths.get("stubs/server/data/news.json")), "UTF-8")).getJSONArray("news");
		assertTrue(held.length() >= 2);

		News news = Robolectric.buildActivity(News.class).setup().get();
		LinearLayout rows = (LinearLayout) news.findViewById(R.id.newsList);
		long end = System.currentTimeMillis() + 10000;
		while (rows.getChildCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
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
