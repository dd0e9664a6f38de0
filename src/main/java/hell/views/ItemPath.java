/*
 * An immutable pair of a section index and an item index, both kept at zero or above, for locating
 * an item inside a sectioned list. Paths order by section first and then by item. Equality and
 * hashing use the same two fields, and the values survive a Parcel round trip in section-then-item
 * order.
 */
package hell.views;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class ItemPath implements Cloneable, Parcelable, Serializable, Comparable<ItemPath> {

    /******************************************************************************************************************/
    /*** Fields                                                                                                     ***/
    /******************************************************************************************************************/

	private final int mSectionIndex;
	private final int mItemIndex;

    /******************************************************************************************************************/
    /*** Constructors                                                                                               ***/
    /******************************************************************************************************************/

	public ItemPath(final int sectionIndex, final int itemIndex)
	{
        // Negative input is clamped to 0, so new ItemPath(-1, 4) holds section 0 and item 4.
        this.mSectionIndex = (sectionIndex > 0 ? sectionIndex : 0);
        this.mItemIndex = (itemIndex > 0 ? itemIndex : 0);
	}

    public ItemPath(final ItemPath source)
    {
        if (source != null)
        {
            this.mSectionIndex = source.mSectionIndex;
            this.mItemIndex = source.mItemIndex;
        }
        else
        {
            // A null source gives the path (0, 0).
            this.mSectionIndex = 0;
            this.mItemIndex = 0;
        }
    }

    /******************************************************************************************************************/
    /*** Utility                                                                                                    ***/
    /******************************************************************************************************************/

	@Override
    public int compareTo(final ItemPath object)
	{
        if (object != null)
        {
            // Both indices are never negative, so each difference stays within int range and
            // cannot overflow.
            final int sectionComparison = getSection() - object.getSection();
            if (sectionComparison == 0)
            {
                // Example: (1, 5) compared with (1, 2) gives 3, so the first sorts after the
                // second; different sections decide before items are looked at.
                return getItem() - object.getItem();
            }
            return sectionComparison;
        }
        // Returning 1 puts any path after null.
        return 1;
    }

	@Override
	public int hashCode()
    {
		// Example for ItemPath(2, 3): 31 * 17 + 3 = 530, then 31 * 530 + 2 + 1 = 16433. Equal
		// paths always give equal hashes because only these two fields are used.
		int result = 17;
		result = 31 * result + this.mItemIndex;
		result = 31 * result + this.mSectionIndex + 1;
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

            if (object instanceof ItemPath)
            {
                final ItemPath that = (ItemPath)object;
                return (that.mSectionIndex == this.mSectionIndex) &&
                        (that.mItemIndex == this.mItemIndex);
            }
        }
        return false;
	}

	@Override
	public String toString()
    {
		return "ItemPath(" + this.mSectionIndex + ", " +  this.mItemIndex + ")";
    }

    /******************************************************************************************************************/
    /*** Data                                                                                                       ***/
    /******************************************************************************************************************/

	public int getItem()
    {
		return this.mItemIndex;
	}

	public int getSection()
    {
		return this.mSectionIndex;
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
        // The section is written before the item, and createFromParcel reads them back in the same
        // order.
        destination.writeInt(this.mSectionIndex);
        destination.writeInt(this.mItemIndex);
    }

    public static final Parcelable.Creator<ItemPath> CREATOR =
            new Parcelable.Creator<ItemPath>()
    {
        @Override
        public ItemPath createFromParcel(final Parcel source)
        {
            final int sectionIndex = source.readInt();
            final int itemIndex = source.readInt();
            // Rebuilding through the constructor clamps again, so a negative value in the parcel
            // comes back as 0.
            return new ItemPath(sectionIndex, itemIndex);
        }
        @Override
        public ItemPath[] newArray(final int size)
        {
            return new ItemPath[size];
        }
    };

}
