/*
 * Checks DatabaseManager.writeAllReviews: 250 extra reviews are served, launch() brings them into
 * the local database, and the export must write every stored review, 275 in all, into
 * appreviews1.txt and appreviews2.txt in Downloads, with 250 in the first file and no third file.
 */
package de.renmevio.neueapps.model.manager;

import static de.renmevio.neueapps.controller.activities.StartupSyncTest.addReview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.model.objects.AppReview;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerExportTest extends AppTestCase {

	@Test
	public void writeAllReviewsWritesEveryReviewToDownloadsIn250s() throws Exception {
		// Ids 7000 to 7249, five per day from 2016-03-01: i / 5 is integer division, so i = 249
		// falls on day 49, 2016-04-19.
		for (int i = 0; i < 250; i++) {
			addReview(backend, 7000 + i, "com.example.export" + i, "Export " + i, 6, 0,
					LocalDate.of(2016, 3, 1).plusDays(i / 5));
		}
		launch();
		DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		manager.writeAllReviews();

		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		JSONArray first = new JSONArray(Files.readString(new File(downloads, "appreviews1.txt").toPath()));
		JSONArray second = new JSONArray(Files.readString(new File(downloads, "appreviews2.txt").toPath()));
		// The first file is full at 250, so the remaining 25 go to the second.
		assertEquals(250, first.length());
		assertFalse(new File(downloads, "appreviews3.txt").exists());
		Set<Long> written = new HashSet<>();
		for (JSONArray file : new JSONArray[] { first, second }) {
			for (int i = 0; i < file.length(); i++) {
				JSONObject review = file.getJSONObject(i);
				written.add(review.getLong("ID"));
				// Spot-checks one review's written fields: the date in ISO yyyy-MM-dd form and the
				// app-of-the-day flag as 1.
				if (review.getLong("ID") == 3001) {
					assertEquals("Regenradar", review.getString("title"));
					assertEquals("2015-06-10", review.getString("publisheddate"));
					assertEquals(1, review.getInt("aod"));
				}
			}
		}
		Set<Long> stored = new HashSet<>();
		for (AppReview review : manager.getAllAppReviews()) {
			stored.add(review.getId());
		}
		// 275 is the 250 added reviews plus the 25 that were there before.
		assertEquals(275, stored.size());
		assertEquals(stored, written);
	}
}
