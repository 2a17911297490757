/*
 * Exposes a text model in llm_jni through the Long handle that create returns. applyChatTemplate
 * turns ChatMessage arrays, optional tools and a thinking flag into an LlmApplyChatTemplateOutput,
 * and generate takes a prompt string, config and LLMTokenCallback and returns an
 * LlmGenerateResult.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.ChatMessage
import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmApplyChatTemplateOutput
import com.midanix.sdk.bean.LlmCreateInput
import com.midanix.sdk.bean.LlmGenerateResult

internal class Llm {
    companion object {
        init {
            System.loadLibrary("llm_jni")
        }
    }

    external fun create(llmCreateInput: LlmCreateInput): Long
    external fun destroy(handle: Long)
    external fun generate(handle: Long, prompt: String, config: GenerationConfig, cb: LLMTokenCallback): LlmGenerateResult
    external fun reset(handle: Long)
    external fun applyChatTemplate(handle: Long, messages: Array<ChatMessage>, tools: String?, enableThinking: Boolean): LlmApplyChatTemplateOutput
    external fun stopStream(handle: Long)
}
