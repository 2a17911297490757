/*
 * Holds the paths, config, plugin id and optional device id that Vlm.create and QnnVision.create
 * take.
 */
package com.midanix.sdk.bean

data class VlmCreateInput(
    override val model_path: String?,
    val mmproj_path: String?,
    val tokenizer_path: String?,
    override val config: ModelConfig,
    override val plugin_id: String?,
    override val device_id: String? = null
) : CreateInputBase
