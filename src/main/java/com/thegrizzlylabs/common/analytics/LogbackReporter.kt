/*
 * Sets up a dedicated Logback logger whose only output is a file appender, then maps the app's
 * five log levels onto it. The encoder and appender are started before the logger is given them.
 * The logger comes from the shared LoggerContext under one fixed name, so it is process-wide, and
 * every reporter built reuses that same logger object.
 */
package com.thegrizzlylabs.common.analytics

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.FileAppender
import com.thegrizzlylabs.common.LogUtil
import org.slf4j.LoggerFactory
import java.io.File

/**
 * Writes log lines, with their time and level, to log.txt in the given folder.
 */
class LogbackReporter(logFolder: File) {

    private val logger: Logger

    init {
        // Creates the folder before the appender opens log.txt inside it; a folder that already
        // exists is left as it is.
        logFolder.mkdirs()
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext

        val encoder = PatternLayoutEncoder().apply {
            context = loggerContext
            pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n"
            start()
        }
        val appender = FileAppender<ILoggingEvent>().apply {
            context = loggerContext
            file = File(logFolder, "log.txt").absolutePath
            setEncoder(encoder)
            start()
        }

        logger = loggerContext.getLogger(LOGGER_NAME).apply {
            // A new reporter replaces the file of an earlier one instead of writing to both.
            detachAndStopAllAppenders()
            addAppender(appender)
            // TRACE lets every level through. Turning additivity off keeps these lines from also
            // reaching the root logger's appenders.
            level = Level.TRACE
            isAdditive = false
        }
    }

    fun log(message: String, level: LogUtil.Level) {
        when (level) {
            LogUtil.Level.Trace -> logger.trace(message)
            LogUtil.Level.Debug -> logger.debug(message)
            LogUtil.Level.Info -> logger.info(message)
            LogUtil.Level.Warn -> logger.warn(message)
            LogUtil.Level.Error -> logger.error(message)
        }
    }

    companion object {
        private const val LOGGER_NAME = "file"
    }
}
