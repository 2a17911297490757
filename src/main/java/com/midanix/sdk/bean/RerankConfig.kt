/*
 * Declares an empty RerankConfig class, and rerank calls pass RerankConfig() unchanged.
 */
package com.midanix.sdk.bean

class RerankConfig
