package com.obroto.app

import com.obroto.stub.ShopServer
import java.nio.file.Paths

/** Starts the stand-in shop server from stubs/ once per JVM and points the app at it. */
object TestShop {
    private var baseUrl: String? = null

    @Synchronized
    fun start(): String = baseUrl ?: ShopServer(Paths.get("stubs/seed.json")).let { server ->
        server.start(0)
        server.baseUrl().also {
            System.setProperty("obroto.baseUrl", it)
            baseUrl = it
        }
    }
}
