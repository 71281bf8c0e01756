package org.melvetor.danmaku.player;

// no VLC player in this build: callers only compare class names with it
public class VlcMediaPlayer {
}
