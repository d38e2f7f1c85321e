/*
 * Checks that Robolectric starts the application class the manifest names, and that log calls
 * reach the ErrorReporter for warnings and errors but not for info.
 */
package com.zendalix.enjoin.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import logging.Logger;
import reporting.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void manifestApplicationStartsAndForwardsOnlyWarningsAndErrors() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CustomApplication);

        Logger.warn("disk almost full");
        Logger.error("sync failed", new IllegalStateException("boom"));
        Logger.info("just info");

        // A warning is kept as its level letter, the tag and the message, e.g. W/TAG: disk almost
        // full.
        assertTrue(ErrorReporter.getInstance().getLines().contains("W/TAG: disk almost full"));
        // Only the start is matched, since the error line may go on with the exception's details.
        assertTrue(ErrorReporter.getInstance().getLines().stream().anyMatch(l -> l.startsWith("E/TAG: sync failed")));
        assertFalse(ErrorReporter.getInstance().getLines().stream().anyMatch(l -> l.contains("just info")));
    }
}
