// Stand-in for the Airbridge SDK's user storage. The user's state lives in the Bridge singleton;
// nothing here reads or writes this storage.
package co.ab180.airbridge.internal.storage.user

interface UserStorage

class UserStorageImpl : UserStorage
