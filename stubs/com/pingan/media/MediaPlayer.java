// Stand-in for the vendor's media player SDK class (not served): the type the monitoring agent's player hooks
// (com.ixreza...harvest.media.MediaInfo) take. Nothing of the player is rebuilt.
package com.pingan.media;

public class MediaPlayer {
}
