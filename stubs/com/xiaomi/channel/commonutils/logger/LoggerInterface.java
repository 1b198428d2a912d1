/*
 * Stand-in for the Xiaomi MiPush SDK's logger callback (com.xiaomi.channel.commonutils.logger).
 * The MiPush stand-in writes its log lines to the logger set with Logger.setLogger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
