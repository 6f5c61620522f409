package com.dorvonor.china.jstx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The new version's package is downloaded from the server and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends StandInServerBase {

	@Test
	public void downloadAndInstall() throws Exception {
		byte[] apk = "PK-new-version".getBytes("UTF-8");
		// Stored under the name the "url" extra ends with, SysConstants.SERVER + "jstx_9.0.0.apk",
		// so the download finds it.
		StubServer.store().putFile("jstx_9.0.0.apk", apk);
		final File target = new File(Environment.getExternalStorageDirectory(), "htkapp/jstx_9.0.0.apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra("url", SysConstants.SERVER + "jstx_9.0.0.apk").putExtra("path", target.getPath());
		// onHandleIntent is called directly, so the download runs on the test thread rather than
		// the IntentService's own worker.
		Robolectric.buildIntentService(UpdateService.class, intent).create().get().onHandleIntent(intent);
		Application app = RuntimeEnvironment.getApplication();
		// The installer may be started through the main looper, so waitFor idles it until some
		// activity has been started.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(SharedPrefereceHelper.getBoolean("isDownloadSuccess", false));
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer's data must point at the downloaded file itself, not at the folder or the
		// URL.
		assertEquals(target.getPath(), install.getData().getPath());
	}

	/** A path that is a folder is refused with the service's error broadcast, and nothing is fetched. */
	@Test
	public void folderAsTargetIsRefused() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "htkapp");
		// The folder must exist so the given path names a directory rather than a missing file.
		folder.mkdirs();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra("url", SysConstants.SERVER + "jstx_9.0.0.apk").putExtra("path", folder.getPath());
		Robolectric.buildIntentService(UpdateService.class, intent).create().get().onHandleIntent(intent);
		// Taking the first broadcast assumes the service sent nothing before its error.
		Intent error = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("DOWNLOADERROR", error.getAction());
		assertTrue(error.getStringExtra("download_msg").contains("存储对象必须是文件"));
	}
}
