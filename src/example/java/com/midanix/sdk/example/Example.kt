/*
 * Runs each wrapper once from command-line arguments: an LLM wrapper and a vision wrapper each
 * stream one answer to stdout, then a reranker prints a score per document. Each build returns a
 * Result, so a failed build prints its error and the next wrapper still runs. Every built wrapper
 * sits inside use, so it is closed once its stream or rerank finishes, even when that fails.
 */
package com.midanix.sdk.example

import com.midanix.sdk.QnnVisionWrapper
import com.midanix.sdk.QnnWrapper
import com.midanix.sdk.RerankerWrapper
import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LlmCreateInput
import com.midanix.sdk.bean.LlmStreamResult
import com.midanix.sdk.bean.ModelConfig
import com.midanix.sdk.bean.RerankConfig
import com.midanix.sdk.bean.VlmCreateInput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

/**
 * What an app does with the wrappers. On Android an app first calls NexaSdk.init(context), and the
 * native libraries sit in its native library folder; here the stand-ins in stubs/ take their place.
 *
 * Arguments: llm-model vision-model reranker-model tokenizer prompt query document...
 */
fun main(args: Array<String>): Unit = runBlocking {
    // Destructuring reads indices 0 to 4, so with fewer than six arguments this line or args[5]
    // throws before any wrapper is built.
    val (llmModel, visionModel, rerankerModel, tokenizer, prompt) = args
    val query = args[5]
    // Everything after the query is a document, and exactly six arguments leave the array empty.
    val documents = args.copyOfRange(6, args.size)
    val config = GenerationConfig(max_tokens = 64)

    QnnWrapper.builder().llmCreateInput(LlmCreateInput(llmModel, ModelConfig(), null)).build()
        .onSuccess { it.use { qnn -> printStream("QnnWrapper", qnn.generateStreamFlow(prompt, config)) } }
        .onFailure { println("QnnWrapper failed: $it") }

    QnnVisionWrapper.builder().vlmCreateInput(VlmCreateInput(visionModel, null, null, ModelConfig(), null)).build()
        .onSuccess { it.use { vision -> printStream("QnnVisionWrapper", vision.generateStreamFlow(prompt, config)) } }
        .onFailure { println("QnnVisionWrapper failed: $it") }

    RerankerWrapper.builder().modelPath(rerankerModel).tokenizerPath(tokenizer).build()
        .onSuccess {
            it.use { reranker ->
                reranker.rerank(query, documents, RerankConfig())
                    .onSuccess { scores -> documents.forEachIndexed { i, doc -> println("score ${scores[i]}: $doc") } }
                    .onFailure { e -> println("RerankerWrapper failed: $e") }
            }
        }
        .onFailure { println("RerankerWrapper failed: $it") }
}

/**
 * Prints tokens on one line after the name, then the profile or the error on a new line, and
 * returns when the flow ends.
 */
private suspend fun printStream(name: String, stream: Flow<LlmStreamResult>) {
    print("$name:")
    stream.collect {
        when (it) {
            is LlmStreamResult.Token -> print(" ${it.text}")
            is LlmStreamResult.Completed -> println("\n$name profile: ${it.profileData}")
            is LlmStreamResult.Error -> println("\n$name error: ${it.exception}")
        }
    }
}
