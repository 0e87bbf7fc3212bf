package com.example.android_gdu_v2

import acsstub.AcsServer
import appstart.AppDriver
import com.example.android_gdu_v2.View.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashLoginTest {
    private lateinit var server: AcsServer

    @Before
    fun setUp() {
        server = AcsServer()
        AppDriver.host(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun startWithoutStoredAccountOpensLogin() {
        val next = AppDriver.follow(AppDriver.launchSplash())
        assertTrue(next is MainActivity)
    }
}
