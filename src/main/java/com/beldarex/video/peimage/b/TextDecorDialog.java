/*
 * Lets the user type text and style it with a text color, a size, and a shadow offset and color,
 * previewing each change live on the input field. Seek bars and the color picker write into the
 * style fields and reapply them to the input at once. The add button copies the same fields onto a
 * new TextView and hands it, with the dialog, to the TextAddListener. The dialog does not dismiss
 * itself on add, leaving that to the listener, while cancel dismisses it.
 */
package com.beldarex.video.peimage.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarex.video.peimage.R;

import top.defaults.colorpicker.f;

public class TextDecorDialog extends Dialog implements View.OnClickListener {

    /**
     * Records which button opened the picker; the picker callback reads it to choose which color
     * to apply, then resets it to NONE.
     */
    private enum PickTarget { NONE, CHOOSE_TEXT_COLOR, CHOOSE_SHADOW_COLOR }

    private Context context;
    private TextAddListener addListener;
    private EditText inputText;

    /**
     * setupViews applies textColor and the shadow defaults to the input field; textSize reaches a
     * view only when the size bar moves or text is added.
     */
    private int textSize = 15;
    private int textColor = Color.BLUE;
    private int shadowDx = 0;
    private int shadowDy = 0;
    private int shadowColor = Color.LTGRAY;

    private PickTarget pickTarget;

    public TextDecorDialog(Context context, TextAddListener listener) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        addListener = listener;
        // Dialog takes 90% of the screen in both directions
        int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int dialogHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9);
        getWindow().setLayout(dialogWidth, dialogHeight);
        setContentView(R.layout.activity_text_decorator);
        setupViews ();
    }

    private void setupViews() {

        inputText = findViewById(R.id.et_view);
        SeekBar seekSize = findViewById(R.id.seek_text_size);
        SeekBar seekHoriz = findViewById(R.id.seek_horizontal);
        SeekBar seekVert = findViewById(R.id.seek_vertical);

        Button colorTextButton = findViewById(R.id.btn_text_color);
        colorTextButton.setOnClickListener(this);
        colorTextButton.setBackgroundColor(textColor);
        inputText.setTextColor(textColor);
        // The shadow radius is fixed at 6 everywhere; only the offsets and color change.
        inputText.setShadowLayer(6f, shadowDx, shadowDy, shadowColor);

        Button colorShadowButton = findViewById(R.id.btn_shadow_color);
        colorShadowButton.setBackgroundColor(shadowColor);
        colorShadowButton.setOnClickListener(this);

        Button buttonCancel = findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener (this);

        Button buttonAdd = findViewById(R.id.btn_add_text);
        buttonAdd.setOnClickListener (this);

        // The size bar's 0..30 maps to 10..40 in textSize.
        seekSize.setMax(30);
        seekSize.setOnSeekBarChangeListener(textSizeListener);

        // Shadow offsets run from 0 to 40 and are never negative, so the shadow falls only right
        // and down.
        seekHoriz.setMax(40);
        seekHoriz.setOnSeekBarChangeListener(shadowDxListener);

        seekVert.setMax(40);
        seekVert.setOnSeekBarChangeListener(shadowDyListener);
    }

    /**
     * Opens the color picker seeded with the current color of the chosen target. On a pick, the
     * color paints the button that opened the picker and updates the input field and the matching
     * field.
     */
    private void pickColor(final View view, PickTarget which) {
        int initial = which == PickTarget.CHOOSE_TEXT_COLOR ? textColor : shadowColor;
        f fragment = new f.a_2 (context)
                .a(initial)
                .a(true)
                .a("Pick Color")
                .b("Cancel")
                .b(true)
                .c(true)
                .a();

        fragment.a(view, new f.b_2() {
            @Override
            public void a(int i) {
                view.setBackgroundColor(i);

                // This branches on the pickTarget field rather than the which argument; onClick
                // sets both to the same value before calling.
                if (pickTarget == PickTarget.CHOOSE_SHADOW_COLOR) {
                    inputText.setShadowLayer(6f, shadowDx, shadowDy, i);
                    shadowColor = i;
                }
                else if (pickTarget == PickTarget.CHOOSE_TEXT_COLOR) {
                    inputText.setTextColor(i);
                    textColor = i;
                }
                pickTarget = PickTarget.NONE;
            }
            @Override
            public void a(int alpha, boolean fromUser) {}
        });
    }

    private SeekBar.OnSeekBarChangeListener textSizeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 5 gives size 15. setTextSize with a plain float uses
                    // scaled pixels.
                    textSize = progress + 10;
                    inputText.setTextSize(textSize);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    private SeekBar.OnSeekBarChangeListener shadowDxListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    shadowDx = progress;
                    inputText.setShadowLayer(6f, shadowDx, shadowDy, shadowColor);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    private SeekBar.OnSeekBarChangeListener shadowDyListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    shadowDy = progress;
                    inputText.setShadowLayer(6f, shadowDx, shadowDy, shadowColor);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_add_text:

                // The new TextView wraps its content under FrameLayout params, takes its style
                // from the current fields and gets the trimmed input.
                TextView  tv = new TextView (context);
                tv.setLayoutParams (new FrameLayout.LayoutParams (
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                ));
                tv.setTextColor(textColor);
                tv.setShadowLayer(6f, shadowDx, shadowDy, shadowColor);
                tv.setTextSize(textSize);
                tv.setText(inputText.getText().toString().trim());

                // Empty or whitespace-only input shows a toast and creates nothing; otherwise the
                // listener, if set, receives the dialog and the view.
                if (tv.getText().toString().trim().length() == 0)
                    Toast.makeText(context, "Please Enter Text", Toast.LENGTH_SHORT).show();
                else
                    if (addListener != null)
                        addListener.onTextAdded(this, tv);

                break;
            case R.id.btn_shadow_color:
                pickTarget = PickTarget.CHOOSE_SHADOW_COLOR;
                pickColor(view, pickTarget);
                break;
            case R.id.btn_text_color:
                pickTarget = PickTarget.CHOOSE_TEXT_COLOR;
                pickColor(view, pickTarget);
                break;
        }
    }
}
