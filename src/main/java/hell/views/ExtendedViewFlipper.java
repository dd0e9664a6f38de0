/*
 * A ViewFlipper that keeps separate in and out animations for moving forward and for moving
 * backward, loaded from the ExtendedViewAnimator styleable attributes or set through setters. The
 * overridden setInAnimation and setOutAnimation only store into the four fields. Before every
 * switch, internalSetDisplayedChild pushes the pair chosen for that direction into the superclass,
 * or a null pair when animations are turned off, and then changes the child. The direction comes
 * from showNext, from showPrevious, or from comparing the old and new index in setDisplayedChild.
 */
package hell.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.tellalio.android.argus.R;

public class ExtendedViewFlipper extends ViewFlipper {

    /******************************************************************************************************************/
    /*** Fields                                                                                                     ***/
    /******************************************************************************************************************/

    /*************************************************************/
    /*** Animations                                            ***/
    /*************************************************************/

    protected Animation mAnimationNextForOutView;
    /**
     * Each of the four animations stays null until a resource or a setter supplies one, and a null
     * animation makes that side of the switch happen with no animation.
     */
    protected Animation mAnimationNextForInView;
    protected Animation mAnimationPrevForOutView;
    protected Animation mAnimationPrevForInView;

    /******************************************************************************************************************/
    /*** Init                                                                                                       ***/
    /******************************************************************************************************************/

    public ExtendedViewFlipper(final Context context)
    {
        // Fields are already null by default, so these assignments only spell out the starting
        // state, which has no animations.
        super(context);
        this.mAnimationNextForOutView = null;
        this.mAnimationNextForInView = null;
        this.mAnimationPrevForOutView = null;
        this.mAnimationPrevForInView = null;
    }
    public ExtendedViewFlipper(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Without attributes, for example when the view is built from code, all four animations
        // stay null.
        if (attrs != null)
        {
            final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExtendedViewAnimator, 0, 0);
            // Index 0 is read as in-next, 1 as in-prev, 2 as out-next and 3 as out-prev. The
            // default of 0 marks an attribute that was not given, so the matching field keeps
            // null.
            final int inNextAnimationId = styledAttributes.getResourceId(0, 0);
            final int outNextAnimationId = styledAttributes.getResourceId(2, 0);
            final int inPrevAnimationId = styledAttributes.getResourceId(1, 0);
            final int outPrevAnimationId = styledAttributes.getResourceId(3, 0);
            if (inNextAnimationId != 0)
            {
                this.mAnimationNextForInView = AnimationUtils.loadAnimation(context, inNextAnimationId);
            }
            if (outNextAnimationId != 0)
            {
                this.mAnimationNextForOutView = AnimationUtils.loadAnimation(context, outNextAnimationId);
            }
            if (inPrevAnimationId != 0)
            {
                this.mAnimationPrevForInView = AnimationUtils.loadAnimation(context, inPrevAnimationId);
            }
            if (outPrevAnimationId != 0)
            {
                this.mAnimationPrevForOutView = AnimationUtils.loadAnimation(context, outPrevAnimationId);
            }
            // The TypedArray is recycled only after all four ids have been read, and it must not
            // be used after this call.
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            // If the superclass detach throws IllegalArgumentException, the exception is caught so
            // that detaching continues, and stopFlipping is called directly to halt automatic
            // flipping. Anything that call throws is logged as a warning and not rethrown.
            super.onDetachedFromWindow();
        }
        catch (final IllegalArgumentException iae)
        {
            try
            {
                super.stopFlipping();
            }
            catch (final Throwable throwable)
            {
                Log.w(getClass().getName(), "Android API bug", throwable);
            }
        }
    }

    /******************************************************************************************************************/
    /*** Animations                                                                                                 ***/
    /******************************************************************************************************************/

    @Override
    public void setOutAnimation(final Animation outAnimation)
    {
        // Unlike the superclass, this only records the animation for both directions, and it
        // reaches the superclass at the next switch.
        this.mAnimationPrevForOutView = outAnimation;
        this.mAnimationNextForOutView = outAnimation;
    }
    @Override
    public void setInAnimation(final Animation inAnimation)
    {
        this.mAnimationPrevForInView = inAnimation;
        this.mAnimationNextForInView = inAnimation;
    }

    public void setInNextAnimation(final Animation inAnimation)
    {
        // Each of these four setters replaces a single direction's animation and leaves the other
        // three untouched; passing null disables just that one.
        this.mAnimationNextForInView = inAnimation;
    }
    public void setOutNextAnimation(final Animation outAnimation)
    {
        this.mAnimationNextForOutView = outAnimation;
    }

    public void setInPrevAnimation(final Animation inAnimation)
    {
        this.mAnimationPrevForInView = inAnimation;
    }
    public void setOutPrevAnimation(final Animation outAnimation)
    {
        this.mAnimationPrevForOutView = outAnimation;
    }

    /******************************************************************************************************************/
    /*** Flipping                                                                                                   ***/
    /******************************************************************************************************************/

    @Override
    public void showNext()
    {
        showNext(true);
    }
    public void showNext(final boolean applyAnimations)
    {
        // The index can run past the last child. The superclass setDisplayedChild wraps it to 0,
        // and showPrevious going below 0 wraps to the last child.
        internalSetDisplayedChild(getDisplayedChild() + 1,
                (applyAnimations ? this.mAnimationNextForInView : null),
                (applyAnimations ? this.mAnimationNextForOutView : null)
		        );
    }

    @Override
    public void showPrevious()
    {
        showPrevious(true);
    }
    public void showPrevious(final boolean applyAnimations)
    {
        internalSetDisplayedChild(getDisplayedChild() - 1,
                (applyAnimations ? this.mAnimationPrevForInView : null),
                (applyAnimations ? this.mAnimationPrevForOutView : null)
		        );
    }

    @Override
    public void setDisplayedChild(final int pageIndex)
    {
        setDisplayedChild(pageIndex, true);
    }
    public void setDisplayedChild(final int pageIndex, final boolean applyAnimations)
    {
        final int oldPageIndex = getDisplayedChild();
        Animation inAnimation = null;
        Animation outAnimation = null;

        if (applyAnimations)
        {
            // Direction is judged on the raw requested index, so an equal index uses the previous
            // pair. With 3 children and child 2 showing, asking for index 3 plays the next pair,
            // even though the superclass then wraps to child 0.
            if (oldPageIndex < pageIndex)
            {
                inAnimation = this.mAnimationNextForInView;
                outAnimation = this.mAnimationNextForOutView;
            }
            else
            {
                inAnimation = this.mAnimationPrevForInView;
                outAnimation = this.mAnimationPrevForOutView;
            }
        }
        internalSetDisplayedChild(pageIndex, inAnimation, outAnimation);
    }

    private void internalSetDisplayedChild(final int pageIndex, final Animation inAnimation, final Animation outAnimation)
    {
        // Animations have to be set before setDisplayedChild because the superclass reads them
        // during the switch. Passing null here clears any pair left over from an earlier call.
        super.setOutAnimation(outAnimation);
        super.setInAnimation(inAnimation);
        super.setDisplayedChild(pageIndex);
    }

}
