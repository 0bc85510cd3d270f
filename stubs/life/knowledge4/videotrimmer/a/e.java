/*
 * Stand-in for the trimmer library's range listener: a() when the range changes, a(shown) when the
 * play controller shows or hides.
 */
package life.knowledge4.videotrimmer.a;

public interface e {
    void a();

    void a(boolean isShownControllerView);
}
