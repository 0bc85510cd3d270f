/*
 * Stand-in for the FFmpeg wrapper library: it hands the commands on to the machine's ffmpeg
 * program, whose path is the system property "ffmpeg.path" (default "ffmpeg"). A command runs in
 * the background and is reported on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private Thread running;

    /**
     * The context is ignored in this stub, whereas the library uses it to find the app folder
     * holding the binary it installs.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static List<String> command(String... args) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.addAll(Arrays.asList(args));
        return command;
    }

    /**
     * This stub checks on the calling thread, reports before returning and never throws
     * FFmpegNotSupportedException, while the library loads in the background and throws that
     * exception on an unsupported CPU.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean runs;
        try {
            Process process = new ProcessBuilder(command("-version")).redirectErrorStream(true).start();
            process.getInputStream().skip(Long.MAX_VALUE);
            runs = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            runs = false;
        }
        if (runs) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    public synchronized void execute(final String[] args, final d handler)
            throws FFmpegCommandAlreadyRunningException {
        final Handler main = new Handler(Looper.getMainLooper());
        if (running != null && running.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                post(main, handler, 'S', null);
                StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    Process process = new ProcessBuilder(command(args)).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    InputStream in = process.getInputStream();
                    StringBuilder line = new StringBuilder();
                    int ch;
                    while ((ch = in.read()) != -1) {
                        // ffmpeg ends its progress lines with \r and the others with \n
                        if (ch == '\r' || ch == '\n') {
                            if (line.length() > 0) {
                                post(main, handler, 'L', line.toString());
                                output.append(line).append('\n');
                                line.setLength(0);
                            }
                        } else {
                            line.append((char) ch);
                        }
                    }
                    if (line.length() > 0) {
                        post(main, handler, 'L', line.toString());
                        output.append(line);
                    }
                    ok = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    ok = false;
                }
                post(main, handler, ok ? 'O' : 'F', output.toString());
                post(main, handler, 'E', null);
            }
        });
        running.start();
    }

    private static void post(Handler main, final d handler, final char event, final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 'S': handler.d_(); break;
                    case 'L': handler.c(text); break;
                    case 'O': handler.b(text); break;
                    case 'F': handler.a(text); break;
                    default: handler.b(); break;
                }
            }
        });
    }
}
