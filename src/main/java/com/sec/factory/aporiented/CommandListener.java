/*
 * Callback contract for running commands: each method receives the command and returns a boolean
 * result.
 */
package com.sec.factory.aporiented;

public interface CommandListener
{
    public abstract boolean onRunCommand(final String command);

    public abstract boolean onWaitingResponse(String command, final int milliseconds);

    public abstract boolean onFinishAllCommand(String command, final int itemIndex);
}
