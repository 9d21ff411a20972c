/*
 * Checks that ReviewFileWriter.printReviewFiles fetches the backend's review pages and writes them
 * as JSON arrays into numbered appreviewsN.txt files in the public Downloads directory, so that
 * together they hold ids 3001 to 3005 and 6000 to 6024.
 */
package de.renmevio.neueapps.model.helper;

import static de.renmevio.neueapps.controller.activities.StartupSyncTest.addPages;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.AsyncTask;
import android.os.Environment;

import de.renmevio.neueapps.AppTestCase;
import de.renmevio.neueapps.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ReviewFileWriterTest extends AppTestCase {

	@Test
	public void printReviewFilesWritesServerPagesToDownloads() throws Exception {
		addPages(backend, 6000, 2100);
		ReviewFileWriter.getInstance().printReviewFiles();
		// AsyncTask.execute runs tasks one after another: this runs once the export's task ended
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestSupport.waitFor(done::get);

		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		Set<Long> written = new HashSet<>();
		// Reads appreviews1.txt, appreviews2.txt and so on up to the first missing number, so a
		// gap in the numbering ends the scan.
		for (int n = 1; new File(downloads, "appreviews" + n + ".txt").exists(); n++) {
			JSONArray page = new JSONArray(Files.readString(new File(downloads, "appreviews" + n + ".txt").toPath()));
			for (int i = 0; i < page.length(); i++) {
				written.add(page.getJSONObject(i).getLong("ID"));
			}
		}
		Set<Long> expected = new HashSet<>(Set.of(3001L, 3002L, 3003L, 3004L, 3005L));
		for (long id = 6000; id < 6025; id++) {
			expected.add(id);
		}
		assertEquals(expected, written);
	}
}
