/*
 * Wraps a native Qnn model instance behind a coroutine API. The builder creates the native handle
 * on the chosen dispatcher, generateStreamFlow turns the token callbacks into a Flow, and destroy
 * or close releases the handle. Every call goes through the shared handle, so build must finish
 * before streaming and nothing should use the wrapper after destroy.
 */
package com.midanix.sdk

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmCreateInput
import com.midanix.sdk.bean.LlmGenerateResult
import com.midanix.sdk.bean.LlmStreamResult
import com.midanix.sdk.jni.Qnn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import java.io.Closeable

class QnnWrapper private constructor(
    private val llmCreateInput: LlmCreateInput,
    private val dispatcher: CoroutineDispatcher
) : Closeable {
    private val qnn = Qnn()
    /**
     * Zero means no native instance; build sets it and destroy resets it.
     */
    private var handle: Long = 0L

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    class Builder {
        private var llmCreateInput: LlmCreateInput? = null
        private var dispatcher: CoroutineDispatcher = Dispatchers.IO

        fun llmCreateInput(llmCreateInput: LlmCreateInput) = apply { this.llmCreateInput = llmCreateInput }
        fun dispatcher(dispatcher: CoroutineDispatcher) = apply { this.dispatcher = dispatcher }

        /**
         * Any Exception, including missing create input, comes back as Result.failure instead of
         * being thrown.
         */
        suspend fun build(): Result<QnnWrapper> = withContext(dispatcher) {
            try {
                val createInput = llmCreateInput ?: throw IllegalArgumentException("modelPath required")
                // The handle is assigned inside apply, so the wrapper is returned already bound to
                // its native instance.
                QnnWrapper(createInput, dispatcher).apply { handle = qnn.create(createInput) }.let { Result.success(it) }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    fun generateStreamFlow(
        prompt: String,
        config: GenerationConfig
    ): Flow<LlmStreamResult> = callbackFlow {
        withContext(dispatcher) {
            try {
                qnn.generate(handle, prompt, config, object : LLMTokenCallback {
                    override fun onToken(token: String): Boolean {
                        // Tells the native caller whether the token entered the channel; it is
                        // false once the channel is closed.
                        return trySend(LlmStreamResult.Token(token)).isSuccess
                    }
                    override fun onComplete(result: LlmGenerateResult) {
                        trySend(LlmStreamResult.Completed(result.profileData))
                        close()
                    }
                })
            } catch (e: Exception) {
                trySend(LlmStreamResult.Error(e))
                close()
            }
        }
        // Keeps the flow open until a callback or the error path closes it, or the collector
        // cancels.
        awaitClose { close() }
    }.buffer(Channel.UNLIMITED)

    /**
     * Errors from stopping are captured in the returned Result.
     */
    suspend fun stopStream() = withContext(dispatcher) { runCatching { qnn.stopStream(handle) } }

    override fun close() = destroy()

    fun destroy() {
        // The zero check makes repeated destroy or close calls do nothing after the first.
        if (handle != 0L) {
            qnn.destroy(handle)
            handle = 0L
        }
    }
}
