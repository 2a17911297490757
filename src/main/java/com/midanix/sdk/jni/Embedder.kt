/*
 * Binds an embedding model in the llm_jni native library to Kotlin: create returns a Long handle
 * that each other method takes, and destroy releases it.
 */
package com.midanix.sdk.jni

import com.midanix.sdk.bean.EmbeddingConfig
import com.midanix.sdk.bean.ProfilingData

internal class Embedder {
    companion object {
        /**
         * Runs when the class is initialized, so the library is loaded before any external call is
         * made.
         */
        init {
            System.loadLibrary("llm_jni")
        }
    }

    external fun create(modelPath: String, tokenizerPath: String?, device: String?): Long
    external fun destroy(handle: Long)
    external fun embed(handle: Long, texts: Array<String>, config: EmbeddingConfig): FloatArray
    external fun embeddingDim(handle: Long): Int
    external fun setLora(handle: Long, loraId: Int)
    external fun addLora(handle: Long, loraPath: String): Int
    external fun removeLora(handle: Long, loraId: Int)
    external fun listLoras(handle: Long): IntArray
    external fun getProfilingData(handle: Long, outData: ProfilingData): Int
}
