package com.obroto.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity with ObroToApp against the stand-in server and prints what the home screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestShop.start() }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsFeaturedPieces() {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Shop all pieces")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(15_000) {
            rule.onAllNodes(hasText("Stoneware Mug", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        println(rule.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
    }
}
