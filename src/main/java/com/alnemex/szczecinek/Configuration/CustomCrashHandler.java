package com.alnemex.szczecinek.Configuration;

public final class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler handler;

    /**
     * Captures whatever default exists now, so construct this before installing it as the default.
     */
    public CustomCrashHandler() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    //exception handling runs on the same thread on which the exception occurred
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        handler.uncaughtException(t, e);
    }
}
