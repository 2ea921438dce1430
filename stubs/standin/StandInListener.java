// Starts the stand-in server (StandInServer: the more-apps lists and idea wallpapers the app fetches)
// before a test run and stops it after, so tests reach it through the hosts file and trust store.
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StandInServer.stop();
    }
}
