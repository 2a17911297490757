/*
 * Declares an empty ModelConfig class, and callers pass ModelConfig() with no settings.
 */
package com.midanix.sdk.bean

class ModelConfig
