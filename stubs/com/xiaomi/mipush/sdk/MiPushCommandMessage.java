package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * STAND-IN for the Xiaomi push client's command result.
 */
public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;

    public MiPushCommandMessage(String command, List<String> arguments) {
        this.command = command;
        this.arguments = arguments;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + "}";
    }
}
