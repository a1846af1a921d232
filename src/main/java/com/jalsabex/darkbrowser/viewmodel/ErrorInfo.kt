package com.jalsabex.darkbrowser.viewmodel

/**
 * Represents error information with an optional error code.
 *
 * @property message The error message to display.
 * @property errorCode Optional error code.
 */
data class ErrorInfo(
    val message: String,
    val errorCode: String? = null
)
