/*
 * Tests RerankerWrapper built on two empty temporary files. One test compares the scores for three
 * documents with expected floats, and the other checks that build fails without both files and
 * that rerank fails after close.
 */
package com.midanix.sdk

import com.midanix.sdk.bean.RerankConfig
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * RerankerWrapper on the llm_jni stand-in in stubs/, which scores by the query's words.
 */
class RerankerWrapperTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private suspend fun reranker() = RerankerWrapper.builder()
        .modelPath(tmp.newFile().path).tokenizerPath(tmp.newFile().path).build().getOrThrow()

    @Test
    fun scoresEachDocumentByTheShareOfTheQueryItHolds() = runBlocking {
        reranker().use {
            val docs = arrayOf("Cooking pasta", "NPUs run models, fast", "models")
            val scores = it.rerank("Where do NPUs run models? Run!", docs, RerankConfig()).getOrThrow()
            // Example: the query's distinct words, ignoring case and punctuation, are where, do,
            // npus, run and models, so five. The documents hold none, three and one of them,
            // giving 0, 0.6 and 0.2.
            assertArrayEquals(floatArrayOf(0f, 0.6f, 0.2f), scores, 1e-6f)
        }
    }

    @Test
    fun buildFailsWithoutItsFilesAndRerankAfterClose() = runBlocking {
        val file = tmp.newFile().path
        assertTrue(RerankerWrapper.builder().tokenizerPath(file).build().isFailure)
        assertTrue(RerankerWrapper.builder().modelPath(file).build().isFailure)
        val missing = File(tmp.root, "missing.json").path
        val failure = RerankerWrapper.builder().modelPath(file).tokenizerPath(missing).build()
        // The failure message names the missing tokenizer path.
        assertTrue(failure.exceptionOrNull()!!.message!!.contains(missing))
        val closed = reranker().apply { close() }
        assertTrue(closed.rerank("query", arrayOf("document"), RerankConfig()).isFailure)
    }
}
