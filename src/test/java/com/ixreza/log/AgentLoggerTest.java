package com.ixreza.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.config.AgentConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The agent's logger: the shared delegate, its level, and the file and logcat sinks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentLoggerTest {
    @After
    public void quiet() {
        // Restores a silent sink so later tests write nothing to the file or to logcat.
        LogManager.setLogger(new NoOpLogger());
    }

    @Test
    public void theSharedLoggerWritesToTheFileSinkAtItsLevel() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "agent_log.log");
        Logger logger = LogManager.getLogger(); // handed out before the sink is chosen, as the agent's classes hold it
        // The sink is swapped after the logger was handed out, and the held reference must follow
        // the swap.
        LogManager.setLogger(new FileLogger(file.getPath()));
        // At level 2 info is dropped while warn and error pass.
        logger.setLevel(2);
        logger.info("config requested");
        logger.warn("network poor");
        logger.error("upload failed", new IllegalStateException("refused"));
        // After switching back, the same held logger must stop writing to the file.
        LogManager.setLogger(new NoOpLogger());
        logger.error("not written");

        String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(log.contains("config requested"));
        assertTrue(log, log.contains("[warn] network poor") && log.contains("[error] upload failed"));
        assertTrue(log.contains("java.lang.IllegalStateException: refused"));
        assertFalse(log.contains("not written"));
    }

    @Test
    public void logcatSinkPrintsOnlyWhenLoggingIsOnAndDebugOnlyAtLevelFive() {
        LogcatLogger logcat = new LogcatLogger();
        AgentConfig.getInstance().setLogEnabled(false);
        // With logging off even an error is not printed.
        logcat.error("hidden");
        AgentConfig.getInstance().setLogEnabled(true);
        logcat.info("shown");
        // Dropped at the default level; only after setLevel(5) does debug reach logcat.
        logcat.debug("no debug at 3");
        logcat.setLevel(5);
        logcat.debug("debug at 5");
        AgentConfig.getInstance().setLogEnabled(false);

        StringBuilder out = new StringBuilder();
        // Only this tag is read, so log lines from other tags don't enter the comparison.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WiseAPMSDK-Agent")) {
            out.append(item.msg).append('|');
        }
        assertEquals("shown|debug at 5|", out.toString());
    }
}
