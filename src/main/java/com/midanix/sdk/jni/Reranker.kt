/*
 * Wraps a reranking model in llm_jni; unlike Embedder, create needs a non-null tokenizer path.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.ProfilingData
import com.midanix.sdk.bean.RerankConfig

internal class Reranker {
    companion object {
        init {
            System.loadLibrary("llm_jni")
        }
    }

    external fun create(modelPath: String, tokenizerPath: String, device: String?): Long
    external fun destroy(handle: Long)
    /**
     * Declared as returning a nullable array, so callers must check for null before reading the
     * result.
     */
    external fun rerank(
        handle: Long,
        query: String,
        documents: Array<String>,
        config: RerankConfig
    ): FloatArray?

    external fun getProfilingData(handle: Long, outData: ProfilingData): Int
}
