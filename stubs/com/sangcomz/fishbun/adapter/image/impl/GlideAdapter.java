// Stand-in for the FishBun album picker's Glide image adapter. FishBun is not served, and the
// stand-in picker (FishBun, FishBunCreator) shows no thumbnails, so the adapter has nothing to load.
package com.sangcomz.fishbun.adapter.image.impl;

public class GlideAdapter {
}
