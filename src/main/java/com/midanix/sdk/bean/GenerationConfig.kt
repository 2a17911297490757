package com.midanix.sdk.bean

/**
 * max_tokens bounds how many tokens one generate call hands to the callback.
 */
data class GenerationConfig(
    val max_tokens: Int
)
