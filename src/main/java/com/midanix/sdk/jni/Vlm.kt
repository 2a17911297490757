/*
 * Binds the Vlm model in llm_jni: create takes a VlmCreateInput and returns the Long handle that
 * reset, generate, applyChatTemplate, stopStream and destroy all take.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmApplyChatTemplateOutput
import com.midanix.sdk.bean.LlmGenerateResult
import com.midanix.sdk.bean.VlmChatMessage
import com.midanix.sdk.bean.VlmCreateInput

internal class Vlm {
    companion object {
        init {
            System.loadLibrary("llm_jni")
        }
    }

    external fun create(vlmCreateInput: VlmCreateInput): Long
    external fun destroy(handle: Long)
    external fun reset(handle: Long)

    external fun generate(
        handle: Long,
        prompt: String,
        config: GenerationConfig,
        cb: LLMTokenCallback
    ): LlmGenerateResult

    /**
     * Has the same shape as Llm.applyChatTemplate but takes VlmChatMessage entries; tools may be
     * null and enableThinking goes straight to native code.
     */
    external fun applyChatTemplate(
        handle: Long,
        messages: Array<VlmChatMessage>,
        tools: String?,
        enableThinking: Boolean
    ): LlmApplyChatTemplateOutput

    external fun stopStream(handle: Long)
}
