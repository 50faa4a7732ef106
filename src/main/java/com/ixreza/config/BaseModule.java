package com.ixreza.config;

import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

/**
 * 一个模块基本类。 它包含所有模块通用的记录器和通信器。
 *
 */
public abstract class BaseModule {
    
    /** The logger. */
    public Logger logger = null;

	/** The agent config. */
	public AgentImpl agentConfig;

    /**
     * Instantiates a new base processor.
     *
     * @param agentConfig the agent
     */
    public BaseModule(AgentImpl agentConfig) {
        // Each module shares the agent instance and the global logger; running starts false.
        super();
        this.agentConfig = agentConfig;
        this.logger = LogManager.getLogger();
    }
    
    /** The running. */
    public boolean running;

    /**
     * Starts the module's collection; a module with nothing to set up is just marked running.
     *
     * @return true when the module runs
     */
    public boolean start() {
        this.running = true;
        return true;
    }

    /**
     * Stops the module's collection.
     *
     * @return true when the module stopped
     */
    public boolean stop() {
        this.running = false;
        return true;
    }
}
