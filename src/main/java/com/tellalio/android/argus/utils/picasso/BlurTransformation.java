package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    private static final String LOG_TAG = BlurTransformation.class.getSimpleName();

    /**
     * RenderScript's intrinsic blur accepts radii from 1 to 25 only.
     */
    private static final int MAX_RADIUS = 25;
    private static final int MIN_RADIUS = 1;
    private static final int MIN_AMOUNT_OF_BLUR_CYCLES = 1;

    private static final int DEFAULT_BLUR_CYCLES_AMOUNT = 4;

    private final Context context;
    // Available range of radius for renderscript(?) 1-25
    private int radius = 25;

    private int amountBlurCycles = DEFAULT_BLUR_CYCLES_AMOUNT;

    public BlurTransformation(Context context) {
        this.context = context;
    }

    /**
     * On any failure the source is used unblurred, so this never fails because of RenderScript.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // Create new Bitmap which represents transformed image
        Bitmap blurredBitmap = Bitmap.createBitmap(
                source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            renderScriptBlur(source, blurredBitmap);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Error occurred while blurring a bitmap", e);
            // set blurredBitmap to be equal to source image to not return a problem (bitmap which has been passed to us)
            blurredBitmap = source;
        }

        // Drops a 1-pixel border on every side, for example 100x80 becomes 98x78. Width and height
        // must both be at least 3, or the crop size is zero or negative.
        Bitmap result = Bitmap.createBitmap(blurredBitmap, 1, 1, blurredBitmap.getWidth() - 2, blurredBitmap.getHeight() - 2);
        // Picasso requires the source to be recycled when a different bitmap is returned. On
        // failure blurredBitmap is the source itself, and the cropped copy survives either way.
        blurredBitmap.recycle();
        source.recycle();

        return result;
    }

    /**
     * Blurs the source bitmap with RenderScript, repeating the blur amountBlurCycles times.
     *
     * @param source         - bitmap to blur
     * @param blurredBitmap - bitmap to place blurring result
     */
    private void renderScriptBlur(Bitmap source, Bitmap blurredBitmap) throws Throwable {
        // Create RenderScript
        RenderScript rs = RenderScript.create(context);
        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(radius);
        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation in, out;
        in = Allocation.createFromBitmap(rs, source);
        out = Allocation.createFromBitmap(rs, blurredBitmap);

        // Each pass blurs the previous pass's output, so 4 cycles apply the set radius four times.
        for (int i = 0; i < amountBlurCycles; i++) {
            theIntrinsic.setInput(in);
            theIntrinsic.forEach(out);
            // Create new intermediateResult for our blurred image from bitmap that created from in allocation.
            // But if it's last layer we dont need to create new bitmap as there is already created blurredBitmap
            // for that purpose.
            Allocation temporary = out;
            // The last pass writes into the existing out allocation, so no allocation is created
            // beyond what the copy needs.
            if (i < (amountBlurCycles - 1)) {
                out = Allocation.createFromBitmap(rs, blurredBitmap);
            }
            in = temporary;
        }
        // After the loop, in holds the last pass's output.
        in.copyTo(blurredBitmap);

        rs.destroy();
    }

    /**
     * @param pRadius must be between {@value MIN_RADIUS} and {@value MAX_RADIUS}
     */
    public void setRadius(int pRadius) {
        Asserts.assertFalse("radius value =" + pRadius + " must be higher then " + MIN_RADIUS, pRadius < MIN_RADIUS);
        Asserts.assertFalse("radius value =" + pRadius + " must be lower or equal then " + MAX_RADIUS, pRadius > MAX_RADIUS);
        radius = pRadius;
    }

    /**
     * Values below 1 fail the assert. There is no upper bound, and each cycle is a full blur pass.
     */
    public void setAmountBlurCycles(int ammountBlurCycles) {
        Asserts.assertFalse("amount of blur cycles  =" + ammountBlurCycles + " must be higher then " + MIN_AMOUNT_OF_BLUR_CYCLES, ammountBlurCycles < MIN_AMOUNT_OF_BLUR_CYCLES);
        this.amountBlurCycles = ammountBlurCycles;
    }

    @Override
    public String key() {
        // The key is the same for every radius and cycle count, so Picasso treats all
        // configurations as one transformation.
        return "blurred";
    }
}
