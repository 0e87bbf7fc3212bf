/*
 * Robolectric tests of the injector's app executor and of the L logger. The executor is expected
 * to return false and an empty string and to log a "MyService execute()" line. L is expected to
 * write nothing while DEBUG_FLAG is off or when the message is "null", and otherwise to format its
 * arguments.
 */
package com.example.android_gdu_v2

import com.example.android_gdu_v2.Utility.L
import com.example.android_gdu_v2.james.injector.MyInjector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class JamesTest {
    /**
     * DEBUG_FLAG is shared state that loggerRules switches off, so it is set back after every
     * test.
     */
    @After
    fun debugOn() {
        L.DEBUG_FLAG = true
    }

    @Test
    fun executorAnswersWithItsService() {
        val executor = MyInjector().getAppExecutor()
        assertFalse(executor.executeTask(1))
        executor.setData("anything")
        assertEquals("", executor.getData())
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("MyService execute()") })
    }

    @Test
    fun loggerRules() {
        ShadowLog.clear()
        L.DEBUG_FLAG = false
        // While silenced, the three calls together return 0.
        assertEquals(0, L.d("a") + L.w("b") + L.e("c"))
        assertTrue(ShadowLog.getLogs().isEmpty())
        L.DEBUG_FLAG = true
        assertEquals(0, L.d("null"))
        assertTrue(ShadowLog.getLogs().isEmpty())
        L.w("%d of %s", 3, "files")
        // The lone % has to come through unchanged, even though the message before it was
        // formatted with arguments.
        L.e("100% done")
        val messages = ShadowLog.getLogs().map { it.msg }
        assertTrue(messages[0].endsWith("----> 3 of files"))
        assertTrue(messages[1].endsWith("----> 100% done"))
    }
}
