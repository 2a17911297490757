/*
 * Declares an empty ChatMessage class with no properties or methods.
 */
package com.midanix.sdk.bean

class ChatMessage
