package com.bytedance.applog;

/** Stand-in for the Bytedance AppLog logger hook. */
public interface ILogger {
    void log(String msg, Throwable t);
}
