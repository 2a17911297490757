package com.midanix.sdk.bean

/**
 * Fields are vars because getProfilingData fills an outData that the caller passes in.
 */
data class ProfilingData(
    var prompt_tokens: Long = 0,
    var generated_tokens: Long = 0
)
