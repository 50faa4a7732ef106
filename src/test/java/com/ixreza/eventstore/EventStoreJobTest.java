package com.ixreza.eventstore;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.config.AgentImpl;
import com.ixreza.config.ApmRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The app's custom errors, logs, events and traces through EventStore's static API reach the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStoreJobTest {
    private AgentImpl agent;

    @After
    public void stopAgent() {
        ApmRun.stop(agent);
    }

    @Test
    public void customErrorsLogsEventsAndTracesReachTheUpload() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Session", "ActionActivity");
        EventStore.saveCrash("InvoiceError", "submit", "at invoice.Submit(Submit.java:12)");
        EventStore.addLog("member-7", "invoice opened");
        EventStore.recordEvent("e-1", "sign tapped");
        EventStore.recordEventWithParams("e-2", "amount", Collections.<String, Object>singletonMap("yuan", 1200));
        EventStore.recordActivity("invoice-flow", "step-1");
        EventStore.recordActivityEnd("invoice-flow", "step-1");

        String upload = ApmRun.upload(agent);
        assertTrue(upload, upload.contains("InvoiceError") && upload.contains("at invoice.Submit(Submit.java:12)"));
        assertTrue(upload, upload.contains("invoice opened") && upload.contains("member-7"));
        assertTrue(upload, upload.contains("sign tapped") && upload.contains("{\\\"yuan\\\":1200}"));
        assertTrue(upload, upload.contains("invoice-flow"));
    }

    @Test
    public void anEventParameterWithoutAValueKeepsTheSessions() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Session");
        EventStore.recordEventWithParams("e-3", "memo", Collections.<String, Object>singletonMap("note", null));
        EventStore.recordEvent("e-4", "after memo");
        String upload = ApmRun.upload(agent);
        assertTrue(upload, upload.contains("{\\\"note\\\":\\\"null\\\"}") && upload.contains("after memo"));
    }
}
