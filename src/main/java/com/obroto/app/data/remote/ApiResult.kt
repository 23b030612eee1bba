/*
 * Represents a remote call's outcome: Ok carries the parsed value, while Err carries a message,
 * status code, retry delay and offline or unauthorized flags.
 */
package com.obroto.app.data.remote

sealed interface ApiResult<out T> {
    data class Ok<T>(val value: T) : ApiResult<T>
    data class Err(
        val message: String,
        val code: Int = 0,
        val retryAfterSeconds: Int? = null,
        val offline: Boolean = false,
        val unauthorized: Boolean = false,
    ) : ApiResult<Nothing>
}
