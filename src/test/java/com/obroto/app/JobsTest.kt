package com.obroto.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.obroto.app.di.ServiceLocator
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One short test per job, driving MainActivity with ObroToApp against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestShop.start() }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun reset() {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Shop all pieces")).fetchSemanticsNodes().isNotEmpty() }
        rule.runOnUiThread {
            ServiceLocator.cartRepository.clear()
            ServiceLocator.accountRepository.logout()
        }
    }

    private fun find(m: SemanticsMatcher): SemanticsNodeInteraction {
        try {
            rule.waitUntil(15_000) {
                rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() || run {
                    val lists = rule.onAllNodes(hasScrollToNodeAction())
                    for (i in lists.fetchSemanticsNodes().indices) {
                        runCatching { lists[i].performScrollToNode(m) }
                    }
                    false
                }
            }
        } catch (e: Throwable) {
            throw AssertionError("${m.description} not shown in:\n" + rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
        }
        return rule.onAllNodes(m).onFirst().also { runCatching { it.performScrollTo() } }
    }

    private fun see(text: String) = find(hasText(text, substring = true))
    private fun tap(text: String) = find(hasText(text) and hasClickAction()).performClick()
    private fun tapIcon(description: String) = find(hasContentDescription(description) and hasClickAction()).performClick()
    private fun type(label: String, value: String) = find(hasText(label) and hasSetTextAction()).performTextReplacement(value)

    private fun addMugToCart() {
        tap("Ash Stoneware Mug")
        tap("Add to cart")
        see("1 in your cart")
    }

    private fun signIn(email: String, password: String) {
        tap("Account")
        type("Email", email)
        type("Password", password)
        tap("Sign in")
    }

    @Test
    fun homeShowsFeaturedAndCategories() {
        see("Featured pieces")
        see("Speckled Latte Cup")
        see("Mugs")
        println(rule.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
    }

    @Test
    fun catalogSearchSaysWhenNoneMatchAndClearsBackToAll() {
        tap("Shop")
        find(hasText("Shop") and hasClickAction()).assertIsSelected()
        see("That's all 12 pieces")
        type("Search", "jug")
        tapIcon("Search")
        see("No matches for “jug”")
        tapIcon("Clear search")
        see("That's all 12 pieces")
    }

    @Test
    fun productShowsReviewsAndAddsToCart() {
        addMugToCart()
        see("Reviews")
        see("You may also like")
    }

    @Test
    fun cartQuotesCouponAndRemovesLine() {
        addMugToCart()
        tapIcon("Cart")
        tap("+")
        see("$48.00")
        type("Discount code", "SAVE10")
        tap("Apply")
        see("Discount SAVE10")
        tapIcon("Remove Ash Stoneware Mug")
        see("Your cart is empty")
    }

    @Test
    fun checkoutPlacesAnOrderAndOpensIt() {
        addMugToCart()
        tapIcon("Cart")
        find(hasText("Checkout · ", substring = true) and hasClickAction()).performClick()
        tap("Place order")
        see("City is required")
        type("Email", "buyer@example.test")
        type("First name", "Ada")
        type("Last name", "Potter")
        type("Address", "1 Kiln Lane")
        type("City", "Lyon")
        type("Postcode", "69001")
        type("Country", "FR")
        tap("Place order")
        see("OB-1000")
    }

    @Test
    fun orderLookupSaysWhenNoOrderMatches() {
        tap("Account")
        tap("Track an order without an account")
        type("Order number", "OB-999999")
        tap("Find order")
        see("We couldn't find")
    }

    @Test
    fun accountRefusesWrongPasswordThenSignsIn() {
        signIn("demo@obroto.test", "wrong-password")
        see("Email or password is incorrect.")
        type("Password", "demo12345")
        tap("Sign in")
        see("Your orders")
        tapIcon("Settings")
        tap("Sign out")
        see("Signed out")
    }

    @Test
    fun accountRegistersThenDeletesItself() {
        tap("Account")
        tap("New here? Create an account")
        type("Email", "new-${System.nanoTime()}@example.test")
        type("Password", "glaze12345")
        type("Name", "Ada Potter")
        tap("Create account")
        see("Your orders")
        tapIcon("Settings")
        tap("Delete account")
        see("Delete your account?")
        tap("Delete")
        see("Account deleted")
    }

    @Test
    fun addressesAddAndDelete() {
        signIn("demo@obroto.test", "demo12345")
        tap("Addresses")
        tapIcon("Add address")
        type("Label (e.g. Home)", "Studio")
        type("Recipient name", "Ada Potter")
        type("Address", "2 Glaze Street")
        type("City", "Leeds")
        type("Postcode", "LS1 1AA")
        type("Country", "GB")
        tap("Save")
        see("Address saved")
        tapIcon("Delete Studio")
        tap("Delete")
        see("Address deleted")
    }

    @Test
    fun settingsClearsCaches() {
        tapIcon("Settings")
        tap("Clear cached images & searches")
        see("Cache cleared")
    }

    @Test
    fun settingsOffersTheNewerVersion() {
        tapIcon("Settings")
        tap("Check for updates")
        tap("Update available · v1.0.3")
        tap("Download update")
        see("Download verified")
    }
}
