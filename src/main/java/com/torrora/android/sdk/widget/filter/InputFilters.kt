package com.torrora.android.sdk.widget.filter

import android.text.InputFilter

object InputFilters {
    /** Drops whitespace from what is typed or pasted. */
    fun createFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { it.isWhitespace() }
        if (kept.length == end - start) null else kept
    }
}
