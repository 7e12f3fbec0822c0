/*
 * Three states of one connection; no transitions between them are coded here.
 */
package com.garrilin.enums

/** Where BillingClientManager's billing connection stands. */
enum class ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
