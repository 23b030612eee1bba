package com.obroto.app.ui.screen.account

import com.obroto.app.data.remote.dto.AccountOrderDto

/** Maps a lazy list index to the content type of the order at that index. */
@Suppress("FunctionName")
fun AccountOrderIndexContentType(
    contentType: (Any?) -> Any?,
    items: List<AccountOrderDto>,
): (Int) -> Any? =
    { index ->
        contentType(items[index])
    }
