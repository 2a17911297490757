/*
 * Wraps a native reranker in coroutine-friendly calls. The Builder collects paths, an optional
 * device and a dispatcher, then creates the wrapper on that dispatcher and stores the native
 * handle from Reranker.create. rerank passes that handle with the query and documents and returns
 * the scores as a Result. destroy, also reached through close, frees the handle and resets it to
 * zero.
 */
package com.midanix.sdk

import com.midanix.sdk.bean.RerankConfig
import com.midanix.sdk.jni.Reranker
import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RerankerWrapper private constructor(
    private val modelPath: String,
    private val tokenizerPath: String,
    private val device: String?,
    private val dispatcher: CoroutineDispatcher
) : Closeable {

    private val reranker = Reranker()
    /**
     * Zero means no native instance; build sets it and destroy clears it.
     */
    private var handle: Long = 0L

    /**
     * Compute relevance scores for documents.
     */
    suspend fun rerank(
        query: String,
        documents: Array<String>,
        config: RerankConfig
    ): Result<FloatArray> = withContext(dispatcher) {
        // A failure in the native call, or a null result, becomes a failed Result instead of being
        // thrown.
        runCatching {
            reranker.rerank(handle, query, documents, config)
                ?: error("JNI returned null rerank result")
        }
    }

    override fun close() = destroy()

    fun destroy() {
        // The zero check means repeated close or destroy calls free the handle at most once.
        if (handle != 0L) {
            reranker.destroy(handle)
            handle = 0L
        }
    }

    companion object {
        fun builder() = Builder()
    }

    class Builder {
        var modelPath: String? = null
        var tokenizerPath: String? = null
        var device: String? = null
        /**
         * Used for build and handed to the wrapper for every rerank call.
         */
        var dispatcher: CoroutineDispatcher = Dispatchers.IO

        fun modelPath(path: String) = apply { modelPath = path }
        fun tokenizerPath(path: String) = apply { tokenizerPath = path }
        fun device(dev: String) = apply { device = dev }
        fun dispatcher(dispatcher: CoroutineDispatcher) = apply { this.dispatcher = dispatcher }

        suspend fun build(): Result<RerankerWrapper> = withContext(dispatcher) {
            try {
                // A missing path ends as Result.failure through the catch below, not as a thrown
                // exception.
                val mp = modelPath ?: throw IllegalArgumentException("modelPath required")
                val tp = tokenizerPath ?: throw IllegalArgumentException("tokenizerPath required")
                Result.success(RerankerWrapper(mp, tp, device, dispatcher).apply {
                    handle = reranker.create(modelPath, tokenizerPath, device)
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
