/*
 * Wraps one nullable user field, which defaults to null.
 */
package com.obroto.app.data.remote.dto

data class MeResponse(val user: UserDto? = null)
