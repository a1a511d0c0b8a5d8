// Stand-in for the Airbridge SDK's checked exception of its reflection helper (ReflectiveInstance).
package co.ab180.airbridge.internal.ipc.reflect

class ReflectiveException : Exception {
    constructor(cause: Throwable) : super(cause)

    constructor(message: String) : super(message)
}
