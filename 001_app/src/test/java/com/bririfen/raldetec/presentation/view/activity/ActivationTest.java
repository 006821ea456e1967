/*
 * Drives StartupActivity's activation flow under Robolectric against a local stub HTTP server,
 * whose address the app reads from the raldetec.server system property. Each test types a code,
 * clicks activate and polls with waitFor until the UI settles. It then checks the message text,
 * the fragment shown, the saved preference or the channels stored in the Room database. The server
 * and the property belong to the whole JVM and are also used by PlaybackActivityTest, so the test
 * that changes the property restores it in finally.
 */
package com.bririfen.raldetec.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.bririfen.raldetec.model.io.models.database.AppDatabase;
import com.sun.net.httpserver.HttpServer;

import app.tv.ui.ActivationStepFragment;
import i.a.a.model.io.local.database.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the bound address.
        server = StubServer.start(0);
        System.setProperty("raldetec.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Polls at most 300 times, each round running pending main-looper tasks and then sleeping 50
     * ms, so it gives up silently after about 15 s; the assertions after each call are what report
     * a timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The channels in the channel database, read off the UI thread as Room requires. */
    static List<ChannelEntity> storedChannels() throws Exception {
        List<ChannelEntity> found = new ArrayList<>();
        Thread t = new Thread(() -> found.addAll(AppDatabase.getInstance(RuntimeEnvironment.getApplication()).channelDao().getAll()));
        t.start();
        t.join();
        return found;
    }

    /**
     * Builds, creates and resumes a fresh StartupActivity, enters the code and clicks activate. It
     * returns at once, so callers must wait for the asynchronous result.
     */
    StartupActivity activate(String code) throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        activity.codeView.setText(code);
        activity.activateButton.performClick();
        return activity;
    }

    @Test
    public void activeCodeStoresChannelsAndShowsConfirmation() throws Exception {
        StartupActivity activity = activate("1111111111");
        // Code 1111111111 is active at the stub: the confirmation step replaces the content, the
        // code is saved, three channels are stored and the first action opens PlaybackActivity.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        Fragment step = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(step instanceof ActivationStepFragment);
        assertEquals("1111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("activation_code", null));
        assertEquals(3, storedChannels().size());
        ActivationStepFragment confirmation = (ActivationStepFragment) step;
        confirmation.onGuidedActionClicked(confirmation.getActions().get(0));
        assertEquals(PlaybackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidInactiveAndEmptyCodesShowTheirMessage() throws Exception {
        StartupActivity activity = activate("3333333333");
        // The wait also requires the activate button to be enabled again, so this request has
        // finished before the next code is tried.
        waitFor(() -> activity.messageView.getText().length() > 0 && activity.activateButton.isEnabled());
        assertEquals("This activation code is not valid.", activity.messageView.getText().toString());
        StartupActivity inactive = activate("2222222222");
        waitFor(() -> inactive.messageView.getText().length() > 0);
        assertEquals("This activation code is not active yet.", inactive.messageView.getText().toString());
        // An empty code gets the unknown-code message rather than the invalid one.
        StartupActivity empty = activate("");
        waitFor(() -> empty.messageView.getText().length() > 0);
        assertEquals("Unknown activation code.", empty.messageView.getText().toString());
    }

    @Test
    public void serverDownAsksToTryAgainOrSaysItIsUnreachableAndRetryRepeatsTheCode() throws Exception {
        String address = System.getProperty("raldetec.server");
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so requests to it are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("raldetec.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        try {
            StartupActivity activity = activate("1111111111");
            waitFor(() -> activity.messageView.getText().toString().startsWith("Please"));
            assertEquals("Please check your internet connection and click try again. ", activity.messageView.getText().toString());
            // With the probe pointed at the live stub while the server address still refuses
            // connections, a retry reports the server itself as unreachable instead of asking the
            // user to check the connection.
            System.setProperty("raldetec.probe", address);
            activity.retryButton.performClick();
            waitFor(() -> activity.messageView.getText().toString().startsWith("Unable"));
            assertEquals("Unable to connect to server.", activity.messageView.getText().toString());
            System.setProperty("raldetec.server", address);
            // Retry sends the code typed earlier, so restoring the server address is enough to
            // reach the confirmation step.
            activity.retryButton.performClick();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        } finally {
            // System properties outlive the test, so both are restored even when an assertion
            // fails.
            System.setProperty("raldetec.server", address);
            System.clearProperty("raldetec.probe");
        }
    }

    @Test
    public void failedPlaylistKeepsErrorAndRetryAndLoadLockKeepsTheStoredChannels() throws Exception {
        // An earlier successful activation leaves three channels in the database for the failing
        // playlist to be checked against.
        StartupActivity first = activate("1111111111");
        waitFor(() -> first.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        StartupActivity activity = activate("5555555555");
        waitFor(() -> activity.messageView.getText().toString().contains("HTTP 404"));
        // The extra sleep and idle let any late callback run, so the assertion shows that the
        // error message stays in place.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playlist 1 answered HTTP 404", activity.messageView.getText().toString());
        assertTrue(activity.retryButton.isShown());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        // With the load locked, a retry reaches the confirmation step, and the three channels
        // stored earlier are still there.
        activity.presenter.lockLoad(activity);
        activity.retryButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivationStepFragment);
        assertEquals(3, storedChannels().size());
    }

    @Test
    public void blockedPackageInstalledIsReportedAsHarmful() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        PackageInfo harmful = new PackageInfo();
        harmful.packageName = "com.example.harmful";
        // Registers the package with Robolectric's package manager before getData runs for code
        // 4444444444, whose result must report it as harmful.
        shadowOf(activity.getPackageManager()).installPackage(harmful);
        assertTrue(activity.presenter.getData(activity, "4444444444").contains("Harmful Application Detected"));
    }
}
