/*
 * Draws a guitar-tuner dial on a black background: a fixed white arc, a needle rotated by the
 * current angle and coloured by its sign, the current note name with its neighbours, and the
 * frequency in hertz. Callers push state through the setters, and the values appear the next time
 * Android calls onDraw. onSizeChanged must run before drawing, because it stores the size and
 * builds the two rectangles that onDraw uses for the arc and the needle. The soundChange value
 * decides which label table names the notes, and the view keeps that choice until the direction
 * flips.
 */
package com.prirovik.guitar.tuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.prirovik.guitar.tuner.R;
import com.prirovik.guitar.tuner.constant.Constants;
import com.prirovik.guitar.tuner.constant.SoundChange;

import java.text.DecimalFormat;

public final class Tuner extends View {

    /**
     * "#.#" drops a trailing zero and keeps at most one decimal, so 440 shows as "440" and 82.41
     * as "82.4".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private int width;
    private int height;

    private RectF tunerSegment;
    private RectF needleSegment;
    private float angle = 0;
    /**
     * Index into the note label tables; a negative value makes onDraw show the make-some-noise
     * text instead of note names.
     */
    private int sound = 1;
    private float frequency = 440f;
    /**
     * Remembers whether labels come from UP_SOUNDS or DOWN_SOUNDS, so a NO_CHANGE reading keeps
     * the last choice.
     */
    private boolean up;
    private SoundChange soundChange;

    /**
     * Field initialisers run after the View constructor, so getResources() inside these factories
     * is already usable.
     */
    private Paint arcPaint = createArcPaint();
    private Paint currentSoundPaint = createSoundPaint();
    private Paint tunerUIPaint = createTunerUIPaint();
    private Paint makeSomeNoisePaint = createMakeSomeNoisePaint();
    private Paint needlePaint = createNeedlePaint();

    public Tuner(Context context) {
        super(context);
    }

    public Tuner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tuner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.width = width;
        this.height = height;
        // Integer division is used throughout. With height 800 the arc's oval spans y 210 to 476,
        // so the top of the arc is at 210.
        tunerSegment = new RectF(0, height / 4 - height / 20 + height / 16, width, height / 3 + height / 4 - height / 20 + height / 16);
        // With height 800 this oval's top is at 175, the same y as the needle's rotation pivot in
        // onDraw, and its centre is 400 below that.
        needleSegment = new RectF(0, height / 4 - height / 32, width, height / 4 + height - height / 32);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needle shifts to red for positive angles, to blue for negative ones, green near zero
        int colorBlue = (int) (angle / 30 * 255);
        // Only negative angles feed blue; for example angle -15 gives -127, which becomes 127.
        if (colorBlue > 0) {

            colorBlue = 0;

        } else {

            colorBlue = Math.abs(colorBlue);
        }
        int colorRed = (int) (angle / 30 * 255);
        if (colorRed < 0) {

            colorRed = 0;

        } else {

            colorRed = Math.abs(colorRed);
        }
        // Green falls as either side grows. Angle 15 gives red 127, blue 0 and green 128, while
        // angle 0 gives pure green.
        int colorGreen = 255 - (colorBlue > colorRed ? colorBlue : colorRed);

        needlePaint.setColor(Color.rgb(colorRed, colorGreen, colorBlue));

        float centerX = width * 0.5f;

        canvas.drawColor(Color.BLACK);
        // Sweeps 100 degrees from 220 to 320, an arc centred on the top of the oval.
        canvas.drawArc(tunerSegment, 220, 100, false, arcPaint);
        canvas.save();
        // Moves the pivot down by height/2 + height/16. With height 800 the pivot ends at y 625.
        canvas.translate(0, height / 2 + height / 16);
        // The 268 to 272 degree wedge starts at the oval centre and reaches up to the pivot.
        // Turning it 180 degrees makes it point straight up from the pivot at angle 0, and
        // positive angles tilt it clockwise.
        canvas.rotate(180 + angle, centerX, height / 4 - height / 32);
        canvas.drawArc(needleSegment, 268, 4, true, needlePaint);
        // Restores the canvas so the text below is drawn without the translation or rotation.
        canvas.restore();

        // Keep the current naming direction until the pitch changes direction
        if (up && SoundChange.DOWN.equals(soundChange)) {

            up = false;

        } else if (!up && SoundChange.UP.equals(soundChange)) {

            up = true;

        }

        if(sound >= 0) {
            String s;
            if (up) {

                s = Constants.UP_SOUNDS[sound];

            } else {

                s = Constants.DOWN_SOUNDS[sound];
            }

            canvas.drawText(s, width / 2 - (currentSoundPaint.measureText(s) / 2), (height / 5) - currentSoundPaint.descent(), currentSoundPaint);

            if (sound > 0) {

                // The lower neighbour is always named from DOWN_SOUNDS and the upper one from
                // UP_SOUNDS, whatever the current direction.
                String prevSoundText = Constants.DOWN_SOUNDS[sound - 1];
                canvas.drawText(prevSoundText, width / 13 - (tunerUIPaint.measureText(prevSoundText) / 2), (height / 3.5f) - tunerUIPaint.descent(), tunerUIPaint);

            }

            // Bounds checks leave out the left label at index 0 and the right label at the last
            // index.
            if (sound < (Constants.UP_SOUNDS.length - 1)) {

                String nextSoundText = Constants.UP_SOUNDS[sound + 1];
                canvas.drawText(nextSoundText, (width - width / 13) - (tunerUIPaint.measureText(nextSoundText) / 2), (height / 3.5f) - tunerUIPaint.descent(), tunerUIPaint);

            }

        } else {

            String makeSomeNoiseString = getContext().getString(R.string.make_some_noise);

            canvas.drawText(makeSomeNoiseString, width / 2 - (makeSomeNoisePaint.measureText(makeSomeNoiseString) / 2), (height / 5) - makeSomeNoisePaint.descent(), makeSomeNoisePaint);
        }

        // A negative frequency hides the hertz line.
        if (frequency >= 0) {

            String frequencyString = decimalFormat.format((frequency)) + " Hz";
            canvas.drawText(frequencyString, width / 2 - (tunerUIPaint.measureText(frequencyString) / 2), height - (height / 10) - tunerUIPaint.descent(), tunerUIPaint);
        }

        super.onDraw(canvas);
    }

    @NonNull
    private Paint createTunerUIPaint() {
        Paint prevNextSoundPaint = new Paint();
        prevNextSoundPaint.setColor(Color.WHITE);
        prevNextSoundPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.prevNextSoundFontSize));
        prevNextSoundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return prevNextSoundPaint;
    }

    @NonNull
    private Paint createMakeSomeNoisePaint() {
        Paint makeSomeNoisePaint = new Paint();
        makeSomeNoisePaint.setColor(Color.WHITE);
        makeSomeNoisePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.makeSomeNoiseFontSize));
        makeSomeNoisePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return makeSomeNoisePaint;
    }

    @NonNull
    private Paint createSoundPaint() {
        Paint currentSoundPaint = new Paint();
        currentSoundPaint.setColor(Color.WHITE);
        currentSoundPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.currentSoundFontSize));
        currentSoundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return currentSoundPaint;
    }

    @NonNull
    private Paint createArcPaint() {
        Paint arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8f);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return arcPaint;
    }

    @NonNull
    private Paint createNeedlePaint() {
        Paint needlePaint = new Paint();
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(6f);
        return needlePaint;
    }

    /**
     * The setters only store values; nothing is redrawn until the view's next onDraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setSoundChange(SoundChange soundChange) {
        this.soundChange = soundChange;
    }

    public SoundChange getSoundChange() {
        return soundChange;
    }
}
