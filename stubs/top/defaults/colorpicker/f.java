/*
 * Stand-in for the colour picker library's popup: a dialog with red, green and blue sliders (and
 * alpha, when enabled) over a swatch. Sliding tells b_2.a(colour, true); OK tells b_2.a(colour).
 */
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class f {

    public interface b_2 {
        void a(int color);

        void a(int color, boolean fromUser);
    }

    public static class a_2 {
        private final Context context;
        private int initialColor = Color.BLACK;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean alpha;
        private boolean swatch;
        private boolean onlyFromUser;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public a_2 a(String okTitle) {
            this.okTitle = okTitle;
            return this;
        }

        public a_2 b(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        /** Shows an alpha slider beside red, green and blue. */
        public a_2 a(boolean alpha) {
            this.alpha = alpha;
            return this;
        }

        /** Shows the swatch of the colour being picked. */
        public a_2 b(boolean swatch) {
            this.swatch = swatch;
            return this;
        }

        /** Tells only the slides made by the user. */
        public a_2 c(boolean onlyFromUser) {
            this.onlyFromUser = onlyFromUser;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }

    private final a_2 options;
    private int color;

    private f(a_2 options) {
        this.options = options;
        this.color = options.initialColor;
    }

    /** Shows the picker for the given view. */
    public void a(View anchor, final b_2 listener) {
        // This stub never uses the anchor view and shows a centred dialog with sliders, while the
        // library's popup is a window shown over that view.
        Context context = options.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(context);
        swatch.setBackgroundColor(color);
        if (options.swatch) {
            layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        }
        // channel shifts: red, green, blue, then alpha
        final int[] shifts = options.alpha ? new int[]{16, 8, 0, 24} : new int[]{16, 8, 0};
        for (final int shift : shifts) {
            SeekBar seek = new SeekBar(context);
            seek.setMax(255);
            seek.setProgress((color >>> shift) & 0xFF);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << shift)) | (progress << shift);
                    swatch.setBackgroundColor(color);
                    if (fromUser || !options.onlyFromUser) {
                        listener.a(color, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seek);
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(options.okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(color);
                    }
                })
                .setNegativeButton(options.cancelTitle, null)
                .show();
    }
}
