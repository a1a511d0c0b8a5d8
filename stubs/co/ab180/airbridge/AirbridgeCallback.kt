// Stand-in for the Airbridge SDK's result callback: success with a value, completion, failure.
package co.ab180.airbridge

interface AirbridgeCallback<T> {
    fun onSuccess(result: T)

    fun onComplete()

    fun onFailure(throwable: Throwable)
}
