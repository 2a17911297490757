/*
 * Common shape of create inputs, which LlmCreateInput implements with these four properties.
 */
package com.midanix.sdk.bean

interface CreateInputBase {
    val model_path: String?
    val config: ModelConfig
    val plugin_id: String?
    val device_id: String?
}
