/*
 * Drives the video download service and the client-side downloader under Robolectric. Each test
 * gets a freshly created service whose callbacks go to an Events queue; every event becomes a
 * string such as "complete v1" or "error v1 Network error.", and the tests poll the queue for it.
 * Network calls are replaced by subclassing the HTTP clients and writing them into private fields
 * by reflection, and bindService is faked through the shadow application so the downloader
 * connects to the service instance the test chooses. Most tests call onHandleIntent directly, so
 * events are already queued when the test polls.
 */
package com.ralronia.aegis.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralronia.aegis.R;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A video is downloaded by the download service, one intent per video, fragment by fragment. */
@RunWith(RobolectricTestRunner.class)
public class VdoDownloadTest {

    /**
     * A fresh download folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private ServiceController<VdoIntentService> controller;
    private VdoIntentService service;

    @Before
    public void create() {
        // Only create runs, so the worker thread is used only where onStartCommand is called; the
        // other tests hand intents straight to onHandleIntent.
        controller = Robolectric.buildService(VdoIntentService.class).create();
        service = controller.get();
        service.setCallbacksListener(events);
    }

    @After
    public void destroy() {
        // Destroys the service after every test, including tests that started a second instance of
        // their own.
        controller.destroy();
    }

    /**
     * Builds one download request; the metaString JSON carries the same id as videoId, and the OTP
     * and hash are fixed test values.
     */
    private Intent intent(String videoId, String folderPath) {
        return new Intent(context, VdoIntentService.class).putExtra("videoId", videoId)
                .putExtra("localPathToFolder", folderPath).putExtra("OTP", "otp-1").putExtra("videoHash", "h1")
                .putExtra("metaString", "{\"id\":\"" + videoId + "\",\"title\":\"Cells\",\"description\":\"\",\"duration\":90,\"status\":0}");
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the named field must be declared
     * there and not on a superclass, or NoSuchFieldException is thrown.
     */
    private static void inject(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Registers the binder of the given running instance for this component, so the next
     * bindService for the service gets that instance; calling it again points later binds at
     * another instance.
     */
    private static void bindTo(VdoIntentService running) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VdoIntentService.class), running.onBind(new Intent()));
    }

    @Test
    public void aMissingFolderIsReportedAndTheServiceRunsOn() {
        // The folder "gone" is never created under the temporary root.
        service.onHandleIntent(intent("v1", folder.getRoot().getPath() + "/gone"));

        assertEquals("error v1 Folder does not exist.", events.poll());
        // The error must not stop the service, so later intents are still handled.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFragmentThatKeepsFailingIsRequestedAgainAtMostFiveTimes() throws Exception {
        // A one-element array so the anonymous client can count calls, since a captured local must
        // be effectively final.
        int[] requests = {0};
        inject(service, "syncHttpClient", new SyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
                // The first 49 requests fail at once with status 0 and an IOException, so a retry
                // loop with no limit would still end here instead of running forever.
                if (++requests[0] < 50) {
                    ((AsyncHttpResponseHandler) handler).onFailure(0, null, null, new IOException("unreachable"));
                }
                return null;
            }
        });

        service.onHandleIntent(intent("v1", folder.getRoot().getPath()).putExtra("fragmentCount", 1));

        // Six requests: the first attempt plus five repeats.
        assertEquals(6, requests[0]);
        assertEquals("error v1 Network error.", events.poll());
    }

    @Test
    public void aVideoCancelledEarlierIsDownloadedWhenStartedAgain() throws Exception {
        // The cancel comes before any start; onStartCommand then hands the intent to the worker
        // thread, which is why the poll waits up to ten seconds.
        service.cancelVideoId("v1");
        service.onStartCommand(intent("v1", folder.getRoot().getPath()), 0, 1);

        assertEquals("complete v1", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aDurationThatIsNotANumberIsReportedAsAMetaDataError() throws Exception {
        VdoDownloader.InitParams params = new VdoDownloader.InitParams("otp-1", folder.getRoot().getPath());
        params.setNotificationResId(R.drawable.logo_thumb);
        params.setNotificationContentTitle("Video download");
        params.setNotificationContentText("Download in progress");
        VdoDownloader downloader = new VdoDownloader(context, params);
        // Every metadata request succeeds with status 200 and a Base64 body whose duration is the
        // string "ninety" instead of a number.
        inject(downloader, "httpClient", new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams requestParams, ResponseHandlerInterface handler) {
                String meta = "{\"mobileReso\":[100],\"id\":\"v1\",\"hash\":\"h1\",\"title\":\"Cells\",\"duration\":\"ninety\"}";
                ((TextHttpResponseHandler) handler).onSuccess(200, new Header[0], Base64.encodeToString(meta.getBytes(), Base64.DEFAULT));
                return null;
            }
        });

        downloader.download(events);

        assertEquals("init failed Error parsing meta data", events.poll());
    }

    @Test
    public void aCancelMadeBeforeConnectingIsNotReplayedOnTheNextConnect() {
        VdoDownloader downloader = new VdoDownloader(context, new VdoDownloader.InitParams("otp-1", folder.getRoot().getPath()));
        // The downloader's cancel should reach this first instance.
        bindTo(service);
        downloader.cancelDownload("v1");
        // Idling the main looper runs the posted connection and cancel callbacks before the
        // downloader disconnects.
        shadowOf(Looper.getMainLooper()).idle();
        downloader.disconnect();

        // A second instance stands for the service after a restart; binding now goes to it.
        ServiceController<VdoIntentService> restarted = Robolectric.buildService(VdoIntentService.class).create();
        bindTo(restarted.get());
        downloader.getOngoingDownload(events);
        shadowOf(Looper.getMainLooper()).idle();
        // If the earlier cancel were replayed on this connect, v1 would not complete here.
        restarted.get().onHandleIntent(intent("v1", folder.getRoot().getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        restarted.destroy();

        assertEquals("complete v1", events.poll());
    }

    /**
     * A blocking queue, so poll() returns null at once when empty and poll with a timeout waits;
     * the on-prefixed methods forward to the service-style ones, so both listener kinds queue the
     * same strings, and start and progress are dropped.
     */
    private static class Events extends LinkedBlockingQueue<String> implements VdoDownloader.ServiceCallbacksListener,
            VdoDownloader.OnDownloadEventListener, VdoDownloader.OnDownloadInitializationListener {
        @Override public void downloadStart(String videoId) { }
        @Override public void downloadProgress(String videoId, int progress) { }
        @Override public void downloadComplete(String videoId) { add("complete " + videoId); }
        @Override public void downloadError(String videoId, String error) { add("error " + videoId + " " + error); }
        @Override public void onDownloadStart(String videoId) { }
        @Override public void onDownloadProgress(String videoId, int progress) { }
        @Override public void onDownloadComplete(String videoId) { downloadComplete(videoId); }
        @Override public void onDownloadError(String videoId, String reason) { downloadError(videoId, reason); }
        @Override public void onDownloadInitializationSuccess() { }
        @Override public void onDownloadInitializationFailure(String reason) { add("init failed " + reason); }
    }
}
