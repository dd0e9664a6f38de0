package com.tellalio.android.argus.tracking.steps.interfaces

import com.tellalio.android.argus.StepCounterInterface

/**
 * Empty step counter interface.
 */
class EmptyStepCounter: StepCounterInterface {

    /**
     * Kept only so forceTrigger has someone to report to; stop leaves it set.
     */
    private var listener: StepCounterInterface.OnStepCounterInterfaceChangedListener? = null

    /**
     * @return Name of step counter data source.
     */
    override fun getName(): String {
        return "Empty"
    }

    /**
     * Start step counter with optional listener to receive step changes events.
     * @param listener Listener to receive events. Can be null.
     */
    override fun start(listener: StepCounterInterface.OnStepCounterInterfaceChangedListener?) {
        this.listener = listener
    }

    override fun start() {
        start(null)
    }

    override fun stop() {
        // do nothing
    }

    /**
     * Always reports zero steps, stamped with the current time. Does nothing unless start was
     * given a non-null listener.
     */
    override fun forceTrigger() {
        listener?.onStepCounterInterfaceChanged(
            this,
            System.currentTimeMillis(),
            0
        )
    }

}
