// Stand-ins for the Airbridge SDK's internal services that Airbridge.kt binds in Koin but whose
// members nothing calls here: the event buffer and the SDK repository.
package co.ab180.airbridge.internal

interface EventBuffer

class EventBufferImpl : EventBuffer

interface AirbridgeRepository

class AirbridgeRepositoryImpl : AirbridgeRepository
