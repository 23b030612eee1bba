package com.obroto.app.ui.screen.account

/** Login form vs registration form on the auth screen. */
enum class AuthMode { Login, Register }
