/*
 * Wraps a native vision-language model handle in coroutine-friendly calls. The Builder creates the
 * wrapper on the chosen dispatcher and stores the handle returned by QnnVision.create. Generation,
 * stopping, reset and destroy all pass that handle back to QnnVision. Streaming turns the token
 * callback into a Flow. destroy zeroes the handle, so later reset and destroy calls skip native
 * work.
 */
package com.midanix.sdk

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LLMTokenCallback
import com.midanix.sdk.bean.LlmGenerateResult
import com.midanix.sdk.bean.LlmStreamResult
import com.midanix.sdk.bean.VlmCreateInput
import com.midanix.sdk.jni.QnnVision

import java.io.Closeable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

class QnnVisionWrapper private constructor(
    private val vlmCreateInput: VlmCreateInput,
    private val dispatcher: CoroutineDispatcher
) : Closeable {

    internal val qnnVision: QnnVision = QnnVision()
    /**
     * Zero means no native instance: build sets it and destroy clears it.
     */
    internal var handle: Long = 0

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }

    class Builder {
        private var vlmCreateInput: VlmCreateInput? = null
        private var dispatcher: CoroutineDispatcher = Dispatchers.IO

        fun vlmCreateInput(vlmCreateInput: VlmCreateInput) = apply { this.vlmCreateInput = vlmCreateInput }
        fun dispatcher(dispatcher: CoroutineDispatcher) = apply { this.dispatcher = dispatcher }

        /**
         * A missing input or an exception from native create comes back as Result.failure and is
         * not thrown.
         */
        suspend fun build(): Result<QnnVisionWrapper> = withContext(dispatcher) {
            try {
                val createInput = requireNotNull(vlmCreateInput) { "modelPath required" }
                val wrapper = QnnVisionWrapper(createInput, dispatcher)
                wrapper.handle = wrapper.qnnVision.create(createInput)
                Result.success(wrapper)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override fun close() {
        destroy()
    }

    fun generateStreamFlow(
        prompt: String,
        config: GenerationConfig
    ): Flow<LlmStreamResult> = callbackFlow {
        withContext(dispatcher) {
            val callback = object : LLMTokenCallback {
                override fun onToken(token: String): Boolean {
                    // Reports whether the channel accepted the token, which is false once the flow
                    // has been closed.
                    return trySend(LlmStreamResult.Token(token)).isSuccess
                }

                override fun onComplete(result: LlmGenerateResult) {
                    trySend(LlmStreamResult.Completed(result.profileData))
                    close()
                }
            }

            try {
                // Runs on the dispatcher while the callback emits into the flow. An exception ends
                // the flow with an Error item.
                qnnVision.generate(handle, prompt, config, callback)
            } catch (e: Exception) {
                trySend(LlmStreamResult.Error(e))
                close()
            }
        }

        // Keeps the flow open until onComplete or the error path closes it, or the collector
        // cancels.
        awaitClose {
            close()
        }
    }.buffer(Channel.UNLIMITED)

    suspend fun stopStream(): Result<Unit> = withContext(dispatcher) {
        runCatching {
            qnnVision.stopStream(handle)
        }
    }

    suspend fun reset() = withContext(dispatcher) {
        // Does nothing once the handle has been destroyed.
        if (handle != 0L) qnnVision.reset(handle)
    }


    fun destroy() {
        if (handle != 0L) {
            qnnVision.destroy(handle)
            handle = 0
        }
    }
}
