/*
 * Result handed to onComplete, carrying only the run's profiling data.
 */
package com.midanix.sdk.bean

data class LlmGenerateResult(
    val profileData: ProfilingData
)
