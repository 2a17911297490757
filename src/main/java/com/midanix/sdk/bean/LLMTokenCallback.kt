/*
 * Callback pair: onToken for each token, then onComplete with the profiling result.
 */
package com.midanix.sdk.bean

interface LLMTokenCallback {
    /**
     * Returning false asks the runtime to stop generating.
     */
    fun onToken(token: String): Boolean
    fun onComplete(result: LlmGenerateResult)
}
