/*
 * A runtime exception that pairs a failure with the Executable that raised it. The executable has
 * already been saved before this is thrown.
 */
package com.zaldefen.livewall.client.connect;

/**
 * Encapsulate exception against executable
 */
public class ExecutionException extends RuntimeException {

    /**
     * The operation that failed, so a handler can inspect it.
     */
    private Executable executable;

    public ExecutionException(Throwable throwable, Executable executable) {
        super(throwable);
        this.executable = executable;
    }

    public Executable getExecutable() {
        return executable;
    }
}
