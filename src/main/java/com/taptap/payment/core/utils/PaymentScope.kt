package com.taptap.payment.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope of the payment core's background work; one failed job doesn't cancel the others.
 */
val paymentScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
