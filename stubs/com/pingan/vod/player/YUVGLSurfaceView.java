// Stand-in for the vendor's VOD player video view (not served): the type MediaInfo.setPlayUrl keeps.
package com.pingan.vod.player;

public class YUVGLSurfaceView {
}
