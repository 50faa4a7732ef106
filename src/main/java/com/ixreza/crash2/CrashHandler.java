/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps any earlier
 * handler that is not a CrashHandler, so crashes can be passed on to it. On a crash, if
 * setCollector was called beforehand, it gives the collector the thread's id and name and a
 * CrashRecord with its pending log, then requests an upload, then restores and calls the earlier
 * handler. Without a collector it only chains.
 */
package com.ixreza.crash2;

import com.ixreza.crash.CrashModule;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{

	
	public CrashHandler()
	{
		super();
		stopped = false;
	}

	public final void install()
	{
        stopped = false;

        // Finding a CrashHandler already installed returns early, so one CrashHandler is never
        // chained to another; with no earlier handler, defaultHandler stays null.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (uncaughtExceptionHandler != null) {
            if (!(uncaughtExceptionHandler instanceof CrashHandler)) {
                defaultHandler = uncaughtExceptionHandler;
                logger.info("Installing IxreZa crash handler and chaining " + this.defaultHandler.getClass().getName() + ".");
            } else {
                logger.error("IxreZa crash handler already installed.");
                return;
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void uninstall() {
        stopped = true;

        // Restores only when an earlier handler exists; otherwise this instance stays registered
        // but stopped.
        if (defaultHandler != null) {
            logger.error("uninstalling IxreZa crash handler and chaining " + defaultHandler.getClass().getName() + ".");
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
    
    
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // A stopped handler returns without chaining to any other handler.
        if (stopped) {
            logger.warn("ExceptionCollector is stoped");
            return;
        }
        logger.info("ExceptionCollector uncaughtException");

		if(collector != null) {
			collector.setMainThreadId(t.getId());
			collector.setThreadName(t.getName());
		
			CrashRecord crashRecord = new CrashRecord(e);
	
			crashRecord.setPendingLog(collector.buildJavaErrorLog(crashRecord));
	
			collector.onCrash(crashRecord);

			collector.agentConfig.getSdkComm().getDataStore().uploadByType(5);

			stopped = true;

			// uninstall puts the earlier handler back, so later crashes skip this instance.
			uninstall();

			if (defaultHandler != null) {
				logger.debug("Chaining crash reporting duties to " + defaultHandler.getClass().getSimpleName());
				defaultHandler.uncaughtException(t, e);
			}
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
    }
    
    public final void setCollector(CrashModule collector) {
		this.collector = collector;
	}

	private final Logger logger = LogManager.getLogger();
    
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private CrashModule collector;
    
    
    private boolean stopped;

}
