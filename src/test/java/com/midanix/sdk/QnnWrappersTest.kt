/*
 * Tests QnnWrapper and QnnVisionWrapper end to end by collecting generateStreamFlow into lists and
 * comparing the items. Each helper builds on a fresh empty temporary file and unwraps the
 * builder's Result, and each test closes its wrapper through use. The expected lists show the
 * whitespace-split prompt words, one Token each, followed by a Completed carrying
 * ProfilingData(prompt tokens, generated tokens).
 */
package com.midanix.sdk

import com.midanix.sdk.bean.GenerationConfig
import com.midanix.sdk.bean.LlmCreateInput
import com.midanix.sdk.bean.LlmStreamResult
import com.midanix.sdk.bean.LlmStreamResult.Completed
import com.midanix.sdk.bean.LlmStreamResult.Token
import com.midanix.sdk.bean.ModelConfig
import com.midanix.sdk.bean.ProfilingData
import com.midanix.sdk.bean.VlmCreateInput
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.time.measureTime

/**
 * QnnWrapper and QnnVisionWrapper on the NPU stand-in in stubs/, which echoes the prompt's words.
 */
class QnnWrappersTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val config = GenerationConfig(max_tokens = 100)

    /** A 500,000-word prompt, which the stand-in takes long enough to answer to stop it midway. */
    private companion object {
        const val words = 500_000
        // The words are w0, w1 and so on, so the stop test can fire on the first Token, w0.
        val prompt = List(words) { "w$it" }.joinToString(" ")
        val whole = GenerationConfig(max_tokens = words)
    }

    private suspend fun qnn() = QnnWrapper.builder()
        .llmCreateInput(LlmCreateInput(tmp.newFile().path, ModelConfig(), null)).build().getOrThrow()

    private suspend fun vision() = QnnVisionWrapper.builder()
        .vlmCreateInput(VlmCreateInput(tmp.newFile().path, null, null, ModelConfig(), null)).build().getOrThrow()

    @Test
    fun streamsTokensThenTheProfile() = runBlocking {
        qnn().use {
            assertEquals(
                listOf(Token("hello"), Token("npu"), Token("world"), Completed(ProfilingData(3, 3))),
                it.generateStreamFlow(" hello  npu\nworld", config).toList()
            )
            // The second call counts only its own one-word prompt, so QnnWrapper carries no
            // history between calls.
            assertEquals(Completed(ProfilingData(1, 1)), it.generateStreamFlow("again", config).toList().last())
        }
    }

    @Test
    fun maxTokensCutsTheAnswer() = runBlocking {
        qnn().use {
            // Example: four words with max_tokens 2 give two Tokens and ProfilingData(4, 2), and
            // the prompt count is not cut.
            assertEquals(
                listOf(Token("a"), Token("b"), Completed(ProfilingData(4, 2))),
                it.generateStreamFlow("a b c d", GenerationConfig(max_tokens = 2)).toList()
            )
        }
    }

    @Test
    fun buildFailsWithoutAReadableModel() = runBlocking {
        assertTrue(QnnWrapper.builder().build().isFailure)
        assertTrue(QnnVisionWrapper.builder().build().isFailure)
        val missing = File(tmp.root, "missing.bin").path
        val failure = QnnWrapper.builder().llmCreateInput(LlmCreateInput(missing, ModelConfig(), null)).build()
        assertTrue(failure.exceptionOrNull()!!.message!!.contains(missing))
        // A directory also fails, so build needs a readable regular file.
        assertTrue(QnnWrapper.builder().llmCreateInput(LlmCreateInput(tmp.root.path, ModelConfig(), null)).build().isFailure)
    }

    @Test
    fun aClosedWrapperGivesAnErrorItemAndAFailedStop() = runBlocking {
        val wrapper = qnn().apply { close() }
        // After close the flow does not throw; it emits a single Error holding an
        // IllegalStateException.
        val item = wrapper.generateStreamFlow("hello", config).toList().single()
        assertTrue((item as LlmStreamResult.Error).exception is IllegalStateException)
        assertTrue(wrapper.stopStream().isFailure)
    }

    @Test
    fun visionKeepsTheConversationUntilReset() = runBlocking {
        vision().use {
            assertEquals(
                listOf(Token("one"), Token("two"), Completed(ProfilingData(2, 2))),
                it.generateStreamFlow("one two", config).toList()
            )
            // Example: the vision wrapper keeps the first turn, so 2 prompt tokens plus 2
            // generated tokens plus 1 new word give 5 prompt tokens.
            assertEquals(Completed(ProfilingData(5, 1)), it.generateStreamFlow("three", config).toList().last())
            it.reset()
            assertEquals(Completed(ProfilingData(1, 1)), it.generateStreamFlow("four", config).toList().last())
        }
    }

    @Test
    fun stopStreamEndsTheRunningStreamEarly() = runBlocking {
        // stop runs inside onEach, on the collecting coroutine, while the generation is still
        // producing tokens.
        suspend fun stopsEarly(generate: (String, GenerationConfig) -> Flow<LlmStreamResult>, stop: suspend () -> Result<Unit>) {
            val items = generate(prompt, whole)
                .onEach { if (it == Token("w0")) assertTrue(stop().isSuccess) }
                .toList()
            val generated = (items.last() as Completed).profileData.generated_tokens
            assertTrue(generated < words)
            // There is one Token per generated token plus one Completed, so a stopped run still
            // ends with its profile.
            assertEquals(generated + 1, items.size.toLong())
            // A later full run returns every word plus Completed, so the stop ended only the run
            // it hit.
            assertEquals(words + 1, generate(prompt, whole).toList().size)
        }
        qnn().use { stopsEarly(it::generateStreamFlow, it::stopStream) }
        vision().use { stopsEarly(it::generateStreamFlow, it::stopStream) }
    }

    @Test
    fun aCollectorThatStopsEndsTheGeneration() = runBlocking {
        qnn().use {
            val all = measureTime { it.generateStreamFlow(prompt, whole).toList() }
            // first() cancels collection after one item, and finishing in under half the full
            // run's time shows that the generation itself stopped.
            assertTrue(measureTime { it.generateStreamFlow(prompt, whole).first() } < all / 2)
        }
        vision().use {
            it.generateStreamFlow(prompt, whole).first()
            val next = it.generateStreamFlow("x", whole).toList().last() as Completed
            // Keeping the whole cut run in the history would give at least twice the word count,
            // so staying below it shows the run was not fully kept.
            assertTrue(next.profileData.prompt_tokens < 2L * words)
        }
    }
}
