package com.prinelix.thehourdress.fragments

/**
 * A Runnable posted to the UI thread on behalf of a task; subclasses do their work in onRun.
 */
abstract class TaskRunnable<T>(protected val task: T) : Runnable {
    override fun run() {
        onRun()
    }

    protected abstract fun onRun()
}
