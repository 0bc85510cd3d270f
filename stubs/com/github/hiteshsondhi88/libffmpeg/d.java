/*
 * Stand-in for the FFmpeg wrapper's command handler: d_() at start, c(line) for each output line,
 * b(output) on success or a(output) on failure, then b() at the end.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    void d_();

    void c(String line);

    void b(String output);

    void a(String output);

    void b();
}
