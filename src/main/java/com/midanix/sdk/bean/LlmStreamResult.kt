/*
 * Sealed stream item type, so a when over Token, Completed and Error needs no else branch.
 */
package com.midanix.sdk.bean

sealed class LlmStreamResult {
    data class Token(val text: String) : LlmStreamResult()
    data class Completed(val profileData: ProfilingData) : LlmStreamResult()
    data class Error(val exception: Exception) : LlmStreamResult()
}
