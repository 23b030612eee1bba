/*
 * Generic wrapper for replies that nest their payload under data, which defaults to null.
 */
package com.obroto.app.data.remote.dto

data class DataEnvelope<T>(val data: T? = null)
