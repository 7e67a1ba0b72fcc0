package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the replacement server before the tests run (surefire's listener). */
public class StartServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ReplacementServer.start();
    }
}
