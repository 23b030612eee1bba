package com.obroto.app

import androidx.test.core.app.ApplicationProvider
import com.obroto.app.data.local.AppPreferences
import com.obroto.app.data.remote.ApiClient
import com.obroto.app.data.remote.ApiResult
import com.obroto.app.data.remote.ApiService
import com.obroto.app.data.remote.apiCall
import com.obroto.app.data.remote.dto.DataListEnvelope
import com.obroto.app.data.remote.dto.ProductDto
import com.obroto.app.data.remote.dto.PublicOrderDto
import com.obroto.app.data.repository.CartRepository
import com.obroto.app.data.repository.CatalogRepository
import com.obroto.app.data.repository.OrderRepository
import com.obroto.app.data.repository.UpdateRepository
import com.obroto.app.ui.screen.catalog.CatalogViewModel
import com.obroto.app.ui.screen.order.OrderViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.Headers.Companion.headersOf
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.io.IOException

/** The rules the jobs rest on: error mapping, cart quantities and update verification. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun <T> call(block: suspend () -> Response<T>) = runBlocking { apiCall(block) } as ApiResult.Err

    private fun error(code: Int, body: String, headers: Map<String, String> = emptyMap()) = Response.error<Unit>(
        body.toResponseBody(),
        okhttp3.Response.Builder().code(code).message("x").protocol(okhttp3.Protocol.HTTP_1_1)
            .request(okhttp3.Request.Builder().url("http://localhost/").build())
            .headers(headersOf(*headers.flatMap { listOf(it.key, it.value) }.toTypedArray())).build(),
    )

    @Test
    fun apiCallMapsFailuresToMessages() {
        assertEquals("Email or password is incorrect.", call { error(401, """{"error":"Email or password is incorrect."}""") }.message)
        call { error(401, "") }.let {
            assertEquals("Please sign in again.", it.message)
            assertTrue(it.unauthorized)
        }
        call { error(429, "", mapOf("Retry-After" to "30")) }.let {
            assertEquals("Too many requests. Please wait 30s and try again.", it.message)
            assertEquals(30, it.retryAfterSeconds)
        }
        assertEquals("Storefront is having trouble right now. Please try again.", call { error(502, """{"error":""}""") }.message)
        assertEquals("Request failed (HTTP 400).", call { error(400, "not json") }.message)
        assertTrue(call<Unit> { throw IOException("down") }.offline)
        assertEquals(204, call { Response.success<Unit>(204, null) }.code)
    }

    @Test
    fun cartClampsToStockAndDropsLinesAtZero() {
        val prefs = AppPreferences(ApplicationProvider.getApplicationContext())
        val cart = CartRepository(ApiClient.create { null }, prefs, CoroutineScope(Job().apply { cancel() }))
        assertFalse(cart.add(ProductDto(id = 3, stock = 0)))
        assertTrue(cart.lines.value.isEmpty())
        cart.add(ProductDto(id = 11, stock = 3), 2)
        cart.add(ProductDto(id = 11, stock = 3), 5)
        assertEquals(3, cart.quantityOf(11))
        cart.setQty(11, 1)
        cart.decrement(11)
        assertTrue(cart.lines.value.isEmpty())
    }

    @Test
    fun updateDownloadFailsOnChecksumMismatch() {
        val base = TestShop.start()
        val updates = UpdateRepository(ApplicationProvider.getApplicationContext(), ApiClient.create { null }, ApiClient.downloadClient)
        val wrong = UpdateRepository.Available(10003, "1.0.3", 6144, "0".repeat(64), base + "downloads/obroto-10003.apk", "", false)
        val state = runBlocking { updates.download(wrong) }
        assertEquals(
            UpdateRepository.DownloadState.Failed("The download did not match the expected checksum. Please try again."),
            state,
        )
    }

    @Test
    fun aNewerSearchOrLookupWinsOverAnEarlierAnswer() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val answers = mutableMapOf<String, CompletableDeferred<Response<*>>>()
            fun answer(key: String) = answers.getOrPut(key) { CompletableDeferred() }
            @Suppress("UNCHECKED_CAST")
            val api = object : ApiService by ApiClient.create({ null }) {
                override suspend fun products(q: String?, category: String?, sort: String?, page: Int, perPage: Int, featured: String?) =
                    answer("$q/$sort/$page").await() as Response<DataListEnvelope<ProductDto>>
                override suspend fun order(orderNo: String) = answer(orderNo).await() as Response<PublicOrderDto>
            }
            fun page(ids: IntRange, total: Int) = Response.success(DataListEnvelope(ids.map { ProductDto(id = it) }, total, perPage = 20))
            val prefs = AppPreferences(ApplicationProvider.getApplicationContext())
            val catalog = CatalogViewModel(CatalogRepository(api), CartRepository(api, prefs, CoroutineScope(Job().apply { cancel() })), null, null, null)
            fun shown() = catalog.state.value.items.map { it.id }

            // A search while page 2 of the old query is loading shows only the new results.
            answer("null/null/1").complete(page(1..20, 40))
            catalog.loadMore()
            catalog.onDraftQueryChange("mug")
            catalog.submitSearch()
            answer("mug/null/1").complete(page(7..7, 1))
            answer("null/null/2").complete(page(21..40, 40))
            assertEquals(listOf(7), shown())
            assertEquals(1, catalog.state.value.page)

            // Two quick changes: the earlier answer arriving last does not replace the newer one.
            catalog.setSort("price_asc")
            catalog.clearSearch()
            answer("null/price_asc/1").complete(page(1..3, 3))
            answer("mug/price_asc/1").complete(page(7..7, 1))
            assertEquals(listOf(1, 2, 3), shown())

            val order = OrderViewModel(OrderRepository(api), "OB-1001")
            order.onLookupInputChange("OB-1002")
            order.lookup()
            answer("OB-1002").complete(Response.success(PublicOrderDto(orderNo = "OB-1002")))
            answer("OB-1001").complete(Response.success(PublicOrderDto(orderNo = "OB-1001")))
            assertEquals("OB-1002", order.state.value.order?.orderNo)
        } finally {
            Dispatchers.resetMain()
        }
    }
}
