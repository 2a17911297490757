/*
 * Declares an empty LlmApplyChatTemplateOutput class with no properties.
 */
package com.midanix.sdk.bean

class LlmApplyChatTemplateOutput
