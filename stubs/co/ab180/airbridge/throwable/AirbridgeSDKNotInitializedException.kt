// Stand-in for the Airbridge SDK's exception thrown by its entry points before init().
package co.ab180.airbridge.throwable

class AirbridgeSDKNotInitializedException : IllegalStateException("Airbridge is not initialized; call Airbridge.init first")
