/*
 * Writes logcat lines at debug, warn or error priority, each tagged with the calling file's base
 * name and prefixed by the calling method, line number and thread. d, w and e drop messages when
 * DEBUG_FLAG is off or the text is "null", then format and pass them to println. println finds the
 * caller in the current stack trace at a fixed depth.
 */
package com.example.android_gdu_v2.Utility

import android.util.Log

import org.apache.commons.io.FilenameUtils

object L {

    // Stack index of the original caller of d/w/e
    private const val SKIP_DEPTH = 5

    /**
     * Setting this to false makes d, w and e return 0 without logging.
     */
    var DEBUG_FLAG = true

    // Prefix the james classes put before their messages
    const val TAG = "L: "

    fun d(message: Any, vararg args: Any?): Int {
        if (!DEBUG_FLAG) return 0

        /* Any Message Converted To String */
        val log = message.toString()
        // A message whose toString is "null" is dropped and 0 is returned.
        if ("null" == log) return 0

        return println(Log.DEBUG, formatArgs(log, *args))
    }

    fun w(message: Any, vararg args: Any?): Int {
        if (!DEBUG_FLAG) return 0

        val log = message.toString()
        if ("null" == log) return 0

        return println(Log.WARN, formatArgs(log, *args))
    }

    fun e(message: Any, vararg args: Any?): Int {
        if (!DEBUG_FLAG) return 0

        val log = message.toString()
        if ("null" == log) return 0

        return println(Log.ERROR, formatArgs(log, *args))
    }

    /**
     * Formatting happens only when arguments are given, so a message containing % with no
     * arguments is logged as is.
     */
    private fun formatArgs(msg: String, vararg args: Any?): String {
        return if (args.isNotEmpty()) {
            String.format(msg, *args)
        } else msg
    }


    // Tag is the caller's file name without its extension
    internal fun getTag(): String {
        val thread: Thread = Thread.currentThread()
        val stackTrace: Array<StackTraceElement> = thread.stackTrace
        // Index SKIP_DEPTH lands on the caller only when getTag is reached through d, w or e and
        // then println.
        val e: StackTraceElement = stackTrace[SKIP_DEPTH]
        val fileName: String = e.fileName
        return FilenameUtils.getBaseName(fileName)
    }

    // method()#line [thread] followed by the message on the next line
    internal fun processMessage(msg: String): String {
        val thread: Thread = Thread.currentThread()
        val stackTrace: Array<StackTraceElement> = thread.stackTrace
        val e: StackTraceElement = stackTrace[SKIP_DEPTH]
        val methodName: String = e.methodName
        val lineNumber: Int = e.lineNumber
        val threadName: String = thread.name
        return String.format("%s()#%s [%s]\n----> %s", methodName, lineNumber, threadName, msg)
    }

    fun println(priority: Int, msg: String): Int {
        // Returns the result of Log.println, the number of bytes written.
        return Log.println(priority, getTag(), processMessage(msg))
    }
}
