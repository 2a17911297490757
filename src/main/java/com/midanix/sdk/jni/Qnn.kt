/*
 * Offers the same handle-based create, generate, stopStream and destroy calls as Llm from the
 * separate qnn_jni library, with no reset or chat-template call; create takes the same
 * LlmCreateInput.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmCreateInput
import com.midanix.sdk.bean.LlmGenerateResult

internal class Qnn {
    companion object {
        init {
            System.loadLibrary("qnn_jni")
        }
    }

    external fun create(llmCreateInputObj: LlmCreateInput): Long
    external fun destroy(handle: Long)
    external fun stopStream(handle: Long)
    external fun generate(
        handle: Long,
        prompt: String,
        config: GenerationConfig,
        cb: LLMTokenCallback
    ): LlmGenerateResult
}
