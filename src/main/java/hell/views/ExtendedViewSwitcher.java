/*
 * A ViewSwitcher with separate in and out animations for forward and backward moves, read from the
 * ExtendedViewAnimator styleable or set later. The in and out setters overridden from the
 * superclass only fill the stored fields. Each switch goes through internalSetDisplayedChild,
 * which installs the pair for the chosen direction in the superclass, or a null pair when
 * animations are off, and then changes the shown child.
 */
package hell.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;

public class ExtendedViewSwitcher extends ViewSwitcher {

    /******************************************************************************************************************/
    /*** Fields                                                                                                     ***/
    /******************************************************************************************************************/

    /*************************************************************/
    /*** Animations                                            ***/
    /*************************************************************/

    protected Animation mAnimationNextForOutView;
    protected Animation mAnimationNextForInView;
    protected Animation mAnimationPrevForOutView;
    protected Animation mAnimationPrevForInView;

    /******************************************************************************************************************/
    /*** Init                                                                                                       ***/
    /******************************************************************************************************************/

    public ExtendedViewSwitcher(final Context context)
    {
        super(context);
        // These assignments restate the null defaults, so a switcher built this way animates
        // nothing until a setter is called.
        this.mAnimationNextForOutView = null;
        this.mAnimationNextForInView = null;
        this.mAnimationPrevForOutView = null;
        this.mAnimationPrevForInView = null;
    }
    public ExtendedViewSwitcher(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // In a layout editor preview the constructor returns before reading attributes, so no
        // animation resources are loaded and all four fields stay null.
        if (isInEditMode())
        {
            return;
        }

        if (attrs != null)
        {
            final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExtendedViewAnimator, 0, 0);
            final int inNextAnimationId = styledAttributes.getResourceId(0, 0);
            final int outNextAnimationId = styledAttributes.getResourceId(2, 0);
            // The attribute indices map as 0 in-next, 1 in-prev, 2 out-next and 3 out-prev. A
            // result of 0 means the attribute is absent, and the field is left null.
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
            // Recycling happens once all four ids are read, and the TypedArray must not be touched
            // afterwards.
            styledAttributes.recycle();
        }
    }

    /******************************************************************************************************************/
    /*** Animations                                                                                                 ***/
    /******************************************************************************************************************/

    @Override
    public void setOutAnimation(final Animation outAnimation)
    {
        // This stores the animation for both directions without handing it to the superclass; it
        // takes effect at the next switch.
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
        // These four setters each change one direction's animation alone; null turns off that
        // single animation.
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
        // A ViewSwitcher holds at most two children, so with both present showNext and
        // showPrevious alternate between index 0 and 1 through the superclass's wrap-around.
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
            // The comparison uses the requested index before any wrap-around, so requesting the
            // index already shown picks the previous pair.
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
        // Both animations are installed before the child changes because the superclass applies
        // them during setDisplayedChild. A null here removes whatever pair the previous switch
        // left.
        super.setOutAnimation(outAnimation);
        super.setInAnimation(inAnimation);
        super.setDisplayedChild(pageIndex);
    }

}
