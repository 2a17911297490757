/*
 * Input passed to a builder's llmCreateInput, where only device_id defaults to null.
 */
package com.midanix.sdk.bean

data class LlmCreateInput(
    override val model_path: String?,
    override val config: ModelConfig,
    override val plugin_id: String?,
    override val device_id: String? = null
) : CreateInputBase
