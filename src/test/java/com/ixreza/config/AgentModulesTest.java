package com.ixreza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.agent.android.comm.data.NetStateInfoBean;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.json.JSONArray;
import com.ixreza.net.format.NetJniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The agent's classes load together: the agent builds its modules, its libraries and native stand-in load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentModulesTest {
    @Test
    public void agentCreatesItsModulesOverTheRelocatedLibrariesAndNativeStandIn() throws Exception {
        AgentImpl agent = AgentHolder.instance;
        assertNotNull(agent.getPersistence());
        assertNotNull(agent.getTraceManager());
        assertNotNull(agent.getEventCollector());
        assertNotNull(agent.getWebViewMonitor());
        assertNotNull(agent.getExtraCollector());
        assertNotNull(agent.getAnrMonitor());
        // Transport and data store point back to the same agent instance.
        assertSame(agent, agent.getSdkComm().getTransport().getAgentImpl());
        assertSame(agent, agent.getSdkComm().getDataStore().getAgentImpl());

        // the upload's columns: json.org writes an array put into an array as a JSON array
        assertEquals("[[\"ru\",\"st\"]]", new JSONArray().put(new String[]{"ru", "st"}).toString());
        NetStateInfoBean state = new NetStateInfoBean();
        state.mAccessMode = 3;
        // The field mAccessMode is written under its short name "am".
        assertTrue(GsonHelper.getInstance().toJson(state).contains("\"am\":3"));

        // Loading must succeed and leave AgentConfig initialized.
        assertTrue(NetJniUtil.loadLibrary());
        assertTrue(AgentConfig.initialized);
        assertEquals("stand-in", new NetJniUtil().getSoVersion());
    }
}
