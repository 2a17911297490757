/*
 * Declares an empty EmbeddingConfig class that holds no settings.
 */
package com.midanix.sdk.bean

class EmbeddingConfig
