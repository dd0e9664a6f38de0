package com.tellalio.android.heartrate2020

/**
 * One event of a measuring session as the native library reports it: [event] is a
 * [SessionEventEnum] raw value, [state] the processor state at that moment (if any).
 */
class SessionEvent(val event: Int, val state: SignalProcessorState?)
