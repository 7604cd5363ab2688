/*
 * Wraps the platform listener so that every progress change, whether from the user or from code,
 * recolours bar and thumb through colorirPelaNota. The app's listener hears only user moves.
 */
package br.com.fennofen.demander.aplicacao.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Bar for the NPS score, 0 (not rated) to 10. The bar takes the colour of the score's group:
 * detractors (1 to 6) red, passives (7 and 8) yellow, promoters (9 and 10) green.
 */
public class AvaliacaoNPSSeekBar extends SeekBar {

    public interface OnRatingSeekBarChangeListener {
        void onProgressChanged(AvaliacaoNPSSeekBar seekBar, int nota);
    }

    public AvaliacaoNPSSeekBar(Context context) {
        // Only this constructor sets the maximum of 10. The XML constructors take it from the
        // layout attributes or the SeekBar default.
        super(context);
        setMax(10);
    }

    public AvaliacaoNPSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvaliacaoNPSSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener hears each score the user picks.
     */
    public void setOnSeekBarChangeListener(final OnRatingSeekBarChangeListener listener) {
        // Replaces any listener set before. A null listener still installs the wrapper, so
        // colouring goes on.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorirPelaNota(progress);
                // A setProgress from code recolours the bar but does not reach the listener.
                if (fromUser && listener != null)
                    listener.onProgressChanged(AvaliacaoNPSSeekBar.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void colorirPelaNota(int nota) {
        int cor;
        // Scores 10 and 9 give green. 8 fails the first test but passes nota >= 7, giving yellow.
        // 0 (not rated) falls to red, like 1 to 6.
        if (nota >= 9)
            cor = Color.rgb(0x38, 0x8e, 0x3c);
        else if (nota >= 7)
            cor = Color.rgb(0xfb, 0xc0, 0x2d);
        else
            cor = Color.rgb(0xd3, 0x2f, 0x2f);
        ColorStateList lista = ColorStateList.valueOf(cor);
        setProgressTintList(lista);
        setThumbTintList(lista);
    }
}
