package com.renvevex.lime;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The test JVM's default handler of an exception no thread catches, set before the first test:
 * it prints the exception, as the JVM does when none is set. A device always has one; without it
 * the first app a test starts makes Crashlytics' handler the default (FirebaseInitProvider, from
 * the manifest), and Crashlytics ends the whole JVM (System.exit(1)) when it finds no default
 * before it, so one background thread's exception ended the run with no report.
 */
public class PrintUncaughtExceptions extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
    }
}
