/*
 * Declares an empty VlmChatMessage class with no properties or methods.
 */
package com.midanix.sdk.bean

class VlmChatMessage
