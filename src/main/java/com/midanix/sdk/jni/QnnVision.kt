/*
 * Follows Qnn but loads qnn_vision_jni, builds its handle from a VlmCreateInput and adds reset; it
 * has no chat-template method, so generate must be given a finished prompt string.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmGenerateResult
import com.midanix.sdk.bean.VlmCreateInput

internal class QnnVision {
    companion object {
        init {
            System.loadLibrary("qnn_vision_jni")
        }
    }

    external fun create(vlmCreateInput: VlmCreateInput): Long
    external fun destroy(handle: Long)
    external fun stopStream(handle: Long)
    external fun reset(handle: Long)

    external fun generate(
        handle: Long,
        prompt: String,
        config: GenerationConfig,
        cb: LLMTokenCallback
    ): LlmGenerateResult
}
