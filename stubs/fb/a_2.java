// Stand-in for the FishBun album picker's Glide image adapter (obfuscated name, as the app calls
// it). FishBun is not served, and the stand-in picker (db.b_2) shows no thumbnails, so the adapter
// has nothing to load.
package fb;

public class a_2 {
}
