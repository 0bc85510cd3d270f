/*
 * Stand-in for the trimmer library's trim listener: l() when Save starts, a(uri) with the trimmed
 * file, a(message) on an error, m() on Cancel.
 */
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface a_2 {
    void l();

    void a(Uri uri);

    void a(String message);

    void m();
}
