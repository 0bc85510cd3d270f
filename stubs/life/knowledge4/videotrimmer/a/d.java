/*
 * Stand-in for the trimmer library's video listener: n() once the video is prepared.
 */
package life.knowledge4.videotrimmer.a;

public interface d {
    void n();
}
