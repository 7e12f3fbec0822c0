/*
 * Checks isNicknameAvailable against BackendStandIn: a taken nickname gives false, an unused one
 * gives true, and a check made while nothing answers gives null.
 */
package com.garrilin.repositories

import com.garrilin.R
import com.garrilin.application.AppController
import com.garrilin.standin.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NicknameTest {

    @Test
    fun takenFreeAndNoAnswer() = runBlocking {
        BackendStandIn.start(AppController.mInstance.getString(R.string.api_base_url))
        assertEquals(false, isNicknameAvailable("Bruno_R"))
        assertEquals(true, isNicknameAvailable("new.nickname"))
        BackendStandIn.stop()
        // BackendStandIn was stopped on the line above, so this null is the result for an
        // unanswered request.
        assertNull(isNicknameAvailable("bruno_r"))
    }
}
