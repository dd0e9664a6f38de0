/*
 * An immutable width and height pair that can be passed through a Parcel or serialized, with a
 * shared EMPTY instance of zero by zero. Equality compares both dimensions, and the hash is built
 * from the same two fields, so equal sizes hash alike.
 */
package hell.views;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Size implements Cloneable, Parcelable, Serializable
{

    /******************************************************************************************************************/
    /*** Fields                                                                                                     ***/
    /******************************************************************************************************************/

	private final int mWidth;
	private final int mHeight;

    /******************************************************************************************************************/
    /*** Constructors                                                                                               ***/
    /******************************************************************************************************************/

	public Size(final int width, final int height)
    {
        // No clamping is done, so negative dimensions are stored exactly as given.
        this.mWidth = width;
        this.mHeight = height;
	}

	public Size(final Size source)
    {
        if (source != null)
        {
            this.mWidth = source.mWidth;
            this.mHeight = source.mHeight;
        }
        else
        {
            // A null source yields zero by zero, which equals EMPTY but is a separate instance.
            this.mWidth = 0;
            this.mHeight = 0;
        }
	}

    /**
     * EMPTY can be shared freely because both fields are final.
     */
    public static final Size EMPTY = new Size(0, 0);

    /******************************************************************************************************************/
    /*** Utility                                                                                                    ***/
    /******************************************************************************************************************/

	@Override
	public int hashCode()
    {
		// Example for Size(4, 5): 31 * 17 + 5 = 532, then 31 * 532 + 4 + 1 = 16497.
		int result = 17;
		result = 31 * result + this.mHeight;
		result = 31 * result + this.mWidth + 1;
		return result;
	}

	@Override
	public boolean equals(final Object object)
    {
        if (object != null)
        {
            if (object == this)
            {
                return true;
            }

            if (object instanceof Size)
            {
                final Size that = (Size)object;
                // Two sizes are equal only when both width and height match, so Size(4, 5) and
                // Size(5, 4) differ.
                return (that.mWidth == this.mWidth) && (that.mHeight == this.mHeight);
            }
        }
        return false;
	}

	public int getHeight()
    {
		return this.mHeight;
	}

	public int getWidth()
    {
		return this.mWidth;
	}

    /******************************************************************************************************************/
    /*** Android                                                                                                    ***/
    /******************************************************************************************************************/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel destination, final int flags)
    {
        // The width is written before the height, and createFromParcel must read them in that same
        // order.
        destination.writeInt(this.mWidth);
        destination.writeInt(this.mHeight);
    }

    public static final Parcelable.Creator<Size> CREATOR =
            new Parcelable.Creator<Size>()
    {
        @Override
        public Size createFromParcel(final Parcel source)
        {
            final int width = source.readInt();
            final int height = source.readInt();
            return new Size(width, height);
        }
        @Override
        public Size[] newArray(final int size)
        {
            return new Size[size];
        }
    };

}
