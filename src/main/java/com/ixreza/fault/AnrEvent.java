package com.ixreza.fault;

import com.ixreza.crash.CrashRecord;

/**
 * An application-not-responding event: the watchdog's message, the blocked main thread and its stack, and the
 * stacks of the threads the watchdog reported.
 */
public class AnrEvent extends CrashRecord {
    public String anrMessage;
    public String anrThread;
    public String anrType;
    public String causedBy;
    public String anrPart;
    public String anrTrace;

    public AnrEvent(FaultError error) {
        super();
        this.anrMessage = error.getMessage();
        this.anrType = "ANR";
        StringBuilder trace = new StringBuilder();
        // The error's cause is the main thread, and further causes down the chain are the other
        // reported threads.
        Throwable thread = error.getCause();
        if (thread != null) {
            this.anrThread = thread.getMessage();
            StackTraceElement[] stack = thread.getStackTrace();
            // The top frame names the cause. A thread with no frames falls back to its message.
            this.causedBy = stack.length > 0 ? stack[0].toString() : this.anrThread;
            this.anrPart = dump(thread);
        }
        // The full trace starts with the main thread's dump again and then adds each further
        // thread in the chain.
        for (; thread != null; thread = thread.getCause()) {
            trace.append(dump(thread));
        }
        this.anrTrace = trace.toString();
        // Null when the error had no cause.
        this.label = this.causedBy;
    }

    private static String dump(Throwable thread) {
        // A null message is written as "null".
        StringBuilder out = new StringBuilder(String.valueOf(thread.getMessage())).append('\n');
        for (StackTraceElement element : thread.getStackTrace()) {
            out.append("\tat ").append(element).append('\n');
        }
        return out.toString();
    }
}
