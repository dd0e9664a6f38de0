/*
 * Binds timeline objects to hexagon-shaped item views in a collection view that reports one
 * section, while subclasses decide how an item path maps to a TimelineObject and whether the data
 * is valid. buildAndRegisterItemViewFactoriesIntoCollectionView must run first. It stores the
 * hexagon size, corner radius, default color, Picasso hexagon transformation and map callback that
 * fillView and getBackgroundDrawable read, and it registers the item view factories.
 * getItemViewFactoryId picks a factory for each item. fillView then casts the view's tag to the
 * matching holder interface and fills text, images and the hexagon background. Map images that are
 * not yet cached are created asynchronously and delivered through OnMapUriCreatedListener, which
 * checks again that the same item still sits at that path before loading the image.
 */
package com.tellalio.android.argus.check_ins.adapters;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.check_ins.MapUriCreationTask;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.DrinkTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.DummyTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.ImageTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.MultilineTextTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.TitleSubtitleBackgroundImageTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.TitleSubtitleTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.WeatherTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.timeline.objects.BackgroundIconTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.MapTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TextWithBackgroundIconTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.WeatherTimelineObject;
import com.tellalio.android.argus.drawable.HexagonDrawable;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.picasso.HexagonTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexagonDimension;
import com.squareup.picasso.Transformation;

import hell.views.CollectionAdapter;
import hell.views.CollectionView;
import hell.views.DataSetObservable;
import hell.views.DataSetObserver;
import hell.views.ItemPath;
import hell.views.Size;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseTimelineCollectionAdapter implements CollectionAdapter {

    /**
     * Shared by every adapter instance and keyed only by foreground color, so a drawable built
     * with one instance's corner radius is returned to any other instance that asks for the same
     * color.
     */
    protected final static Map<Integer, Drawable> CACHED_BACKGROUNDS = new HashMap<Integer, Drawable>();
    /**
     * Holds the observers passed to registerDataSetObserver and removed by
     * unregisterDataSetObserver.
     */
    protected final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Set by buildAndRegisterItemViewFactoriesIntoCollectionView. fillView and the image loads
     * dereference it, so binding items before that call would fail on null.
     */
    protected Size hexagonSize;
    protected int hexagonCornerRadius;
    protected int defaultItemViewBackgroundColor;
    /**
     * Optional. When it is null, fillView leaves uncached map tiles blank instead of asking for
     * the map to be created.
     */
    protected CheckInsFragmentsLoader checkInsFragmentsLoader;
    protected OnMapUriCreatedListener onMapUriCreatedListener;
    /**
     * Clips loaded bitmaps to the hexagon, using the stored size and corner radius. It is built
     * once per registration call and shared by all image loads, including the asynchronous map
     * callback.
     */
    protected Transformation hexagonTransformation;

    protected BaseTimelineCollectionAdapter() {
    }

    public void setCheckInsFragmentsLoader(final CheckInsFragmentsLoader checkInsFragmentsLoader) {
        this.checkInsFragmentsLoader = checkInsFragmentsLoader;
    }

    /**
     * Copies the hexagon geometry and default color into fields, then registers seven item view
     * factories, each given the same geometry. The fields and the map listener are set even when
     * collectionView is null; only factory registration is skipped in that case. hexagonDimension
     * must not be null, because it is read before the null check.
     */
    public void buildAndRegisterItemViewFactoriesIntoCollectionView(final CollectionView collectionView, final HexagonDimension hexagonDimension, final int defaultItemViewBackgroundColor) {
        this.hexagonSize = hexagonDimension.getHexagonSize();
        this.hexagonCornerRadius = hexagonDimension.getHexagonCornersRadius();
        this.defaultItemViewBackgroundColor = defaultItemViewBackgroundColor;
        this.onMapUriCreatedListener = new OnMapUriCreatedListener(collectionView);
        this.hexagonTransformation = new HexagonTransformation(hexagonSize.getWidth(), hexagonSize.getHeight(), hexagonCornerRadius);

        if (null != collectionView) {
            collectionView.registerItemViewFactory(new TitleSubtitleTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new TitleSubtitleBackgroundImageTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new ImageTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new MultilineTextTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new DrinkTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new WeatherTimelineItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new DummyTimelineItemViewFactory(hexagonDimension));
        }
    }

    /**
     * Returns a HexagonDrawable filled with the given color, building and caching it on the first
     * request. Later calls with the same color return the same instance, even from another
     * adapter, so many views end up sharing one drawable object.
     */
    public Drawable getBackgroundDrawable(final int forgroundColor) {
        Drawable backgroundDrawable = CACHED_BACKGROUNDS.get(forgroundColor);
        if (null == backgroundDrawable) {
            HexagonDrawable drawable = new HexagonDrawable();
            drawable.setCornersRadius(hexagonCornerRadius);
            drawable.setForegroundColor(forgroundColor);
            backgroundDrawable = drawable;
            CACHED_BACKGROUNDS.put(forgroundColor, backgroundDrawable);
        }
        return backgroundDrawable;
    }

    /**
     * Fixed at one section. OnMapUriCreatedListener checks section indices against this count
     * before touching an item.
     */
    @Override
    public int getSectionsCount() {
        return 1;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
        dataSetObservable.registerObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
        dataSetObservable.unregisterObserver(dataSetObserver);
    }

    @Override
    public abstract boolean isDataValid();

    /**
     * A missing object gets the dummy factory. A "drink" object always gets the drink factory,
     * whatever factory id it carries. Every other object uses its own getFactoryId.
     */
    @Override
    public int getItemViewFactoryId(final CollectionView collectionView, final ItemPath itemPath) {
        final TimelineObject object = getTimelineObject(itemPath);
        if (null == object) {
            return R.id.dummy_hexagon_view_factory;
        }
        if ("drink".equals(object.getType())) {
            return R.id.drink_hexagon_view_factory;
        }
        return object.getFactoryId();
    }

    /**
     * The view's tag must be the holder interface that matches the factory chosen in
     * getItemViewFactoryId, otherwise the casts below throw ClassCastException. Weather items are
     * handled separately and return early. Every other item passes through independent instanceof
     * checks, so an object of several timeline kinds has each part filled, and it finally gets a
     * hexagon background in its activity's color.
     */
    @Override
    public void fillView(final CollectionView collectionView, final View view, final ItemPath itemPath) {
        int itemBackgroundColor;

        final TimelineObject object = getTimelineObject(itemPath);
        // Starts from the default color; an item with a null object or no activity definition
        // keeps it.
        itemBackgroundColor = defaultItemViewBackgroundColor;

        if (null != object) {
            // May be null when no definition exists for this type and subtype, so each later use
            // checks for null first.
            final ActivityDefinition activity = ActivityDefinitionsProvider.getInstance().getActivityForType(object.getType(), object.getSubtype());

            final boolean weather = object instanceof WeatherTimelineObject;
            if (weather) {
                final WeatherTimelineObject weatherTimelineObject = (WeatherTimelineObject) object;
                final WeatherTimelineItemViewHolder itemViewHolder = (WeatherTimelineItemViewHolder) view.getTag();

                // The prefix comes from resources. When it is empty, no separating space is added
                // and the subtitle is just the low temperature.
                final CharSequence lowString = view.getContext().getText(R.string.timeline_hexagon_subtitle_low_temperature_prefix);
                final SpannableStringBuilder sb = new SpannableStringBuilder();

                if (lowString.length() > 0) {
                    sb.append(lowString);
                    sb.append(" ");
                }

                if (weatherTimelineObject.getLowTemperature() != null) {
                    sb.append(weatherTimelineObject.getLowTemperature());
                }

                final String lowRealString = "";

                if (lowRealString.length() > 0) {
                    sb.append(" ");
                    sb.append(lowRealString);
                }

                itemViewHolder.getSubtitleTextView().setText(sb);
                // Weather tiles draw white text, with the subtitle at 80% opacity over the
                // background image.
                itemViewHolder.getSubtitleTextView().setTextColor(0xFFFFFFFF);
                itemViewHolder.getSubtitleTextView().setAlpha(0.8f);

                CharSequence title = weatherTimelineObject.getHighTemperature();
                TextView titleTextView = itemViewHolder.getTitleTextView();
                if (title != null) {
                    // A length of 5 or more gives scale 0.75, so a five-character value is shrunk.
                    // Four characters or fewer keep scale 1.
                    int length = title.length();
                    // Long temperature strings are shrunk to fit the hexagon
                    boolean big = length >= 5;
                    double scale = big ? 0.75 : 1;

                    ViewUtils.adjustTextSize(titleTextView, scale);
                    titleTextView.setText(title);
                } else {
                    // Clearing the text keeps a recycled view from showing the previous item's
                    // temperature.
                    titleTextView.setText(null);
                }

                titleTextView.setTextColor(0xFFFFFFFF);

                if (weatherTimelineObject.getWeatherIconName() != null) {
                    // The icon name is looked up in ArgusIconMap, and the result becomes the text
                    // of the icon view. A null name clears that text.
                    itemViewHolder.getWeatherIconView().setText(ArgusIconMap.getInstance().get(weatherTimelineObject.getWeatherIconName()));
                } else {
                    itemViewHolder.getWeatherIconView().setText(null);
                }
                itemViewHolder.getWeatherIconView().setTextColor(0xFFFFFFFF);

                // The default color is used here because this branch returns before the activity
                // color would be chosen.
                Drawable backgroundDrawable = getBackgroundDrawable(itemBackgroundColor);

                // Loads the weather background resource, center-cropped, resized to the hexagon
                // and clipped by the transformation. The plain colored hexagon stands in while the
                // image loads and stays if the load fails.
                PicassoImageLoader.getInstance().load(weatherTimelineObject.getBackgroundResourceId())
                        .centerCrop()
                        .resize(hexagonSize.getWidth(), hexagonSize.getHeight())
                        .transform(hexagonTransformation)
                        .error(backgroundDrawable)
                        .placeholder(backgroundDrawable)
                        .into(itemViewHolder.getImageView());
                // Returning here skips the shared container background assignment at the end of
                // the method.
                return;
            }

            if ("drink".equals(object.getType())) {
                final DrinkTimelineItemViewHolder itemViewHolder = (DrinkTimelineItemViewHolder) view.getTag();
                // The consumption button shows only in section 0. With the single section this
                // class reports, it is always visible.
                itemViewHolder.getConsumptionButton().setVisibility(itemPath.getSection() == 0 ? View.VISIBLE : View.GONE);
            }
            if (object instanceof PhotoTimelineObject) {
                final PhotoTimelineObject photoTimelineObject = (PhotoTimelineObject) object;
                final ImageTimelineItemViewHolder itemViewHolder = (ImageTimelineItemViewHolder) view.getTag();
                String photoUri = photoTimelineObject.getPhotoUri();
                // A URI ending in "=s0" has its last character replaced by the hexagon height. For
                // example, "...=s0" with a height of 200 becomes "...=s200".
                if (photoUri != null) {
                    if (photoUri.endsWith("=s0")) {
                        photoUri = photoUri.substring(0, photoUri.length() - 1) + hexagonSize.getHeight();
                    }
                    // Requests a bitmap sized to the larger hexagon side, then crops, resizes and
                    // clips it to the hexagon.
                    PicassoImageLoader.loadResized(photoUri, Math.max(hexagonSize.getWidth(), hexagonSize.getHeight()), true).transform(hexagonTransformation)
                            .centerCrop()
                            .resize(hexagonSize.getWidth(), hexagonSize.getHeight())
                            .into(itemViewHolder.getImageView());
                } else {
                    // Cancelling matters for recycled views; otherwise an earlier load for another
                    // item could finish later and overwrite this view.
                    PicassoImageLoader.getInstance().cancelRequest(itemViewHolder.getImageView());
                    itemViewHolder.getImageView().setImageDrawable(null);
                }
            }
            if (object instanceof MapTimelineObject) {
                final MapTimelineObject mapTimelineObject = (MapTimelineObject) object;
                final ImageTimelineItemViewHolder itemViewHolder = (ImageTimelineItemViewHolder) view.getTag();
                // The path color is the activity's icon color, or 0 when there is no activity. The
                // same value goes to both the cache lookup and the creation request.
                int mapPathColor = null != activity ? activity.getIconColor() : 0;
                String cachedMapUri = mapTimelineObject.getCachedMapUri(hexagonSize.getWidth(), hexagonSize.getHeight(), mapPathColor);
                if (cachedMapUri != null) {

                    PicassoImageLoader.loadResized(cachedMapUri, Math.max(hexagonSize.getWidth(), hexagonSize.getHeight()), true)
                            .centerCrop()
                            .resize(hexagonSize.getWidth(), hexagonSize.getHeight())
                            .transform(hexagonTransformation)
                            .into(itemViewHolder.getImageView());
                } else {
                    // Clears any earlier image, then asks for the map to be built. The item path
                    // travels as the callback argument so the finished URI can be routed back to
                    // this slot.
                    PicassoImageLoader.getInstance().cancelRequest(itemViewHolder.getImageView());
                    itemViewHolder.getImageView().setImageDrawable(null);
                    if (null != checkInsFragmentsLoader) {
                        mapTimelineObject.createMapUri(checkInsFragmentsLoader, hexagonSize.getWidth(), hexagonSize.getHeight(), mapPathColor, onMapUriCreatedListener, itemPath);
                    }
                }
            }
            if (object instanceof BackgroundIconTimelineObject) {
                final BackgroundIconTimelineObject backgroundIconTimelineObject = (BackgroundIconTimelineObject) object;
                final ImageTimelineItemViewHolder itemViewHolder = (ImageTimelineItemViewHolder) view.getTag();
                final int backgroundIcon = backgroundIconTimelineObject.getBackgroundIconResourceId();
                itemViewHolder.getImageView().setImageResource(backgroundIcon);
            }
            if (object instanceof TextWithBackgroundIconTimelineObject) {
                final TextWithBackgroundIconTimelineObject textWithBackgroundIconTimelineObject = (TextWithBackgroundIconTimelineObject) object;
                final MultilineTextTimelineItemViewHolder itemViewHolder = (MultilineTextTimelineItemViewHolder) view.getTag();
                final CharSequence text = textWithBackgroundIconTimelineObject.getText();
                // The activity's title color is used unless the activity is missing or the color
                // is 0, in which case the text falls back to opaque white.
                int titleColor = null != activity && activity.getTitleColor() != 0 ? activity.getTitleColor() : 0xFFFFFFFF;
                itemViewHolder.getMultilineTextView().setText(text);
                itemViewHolder.getMultilineTextView().setTextColor(titleColor);
            }
            if (object instanceof TitleSubtitleTimelineObject) {
                final TitleSubtitleTimelineItemViewHolder itemViewHolder = (TitleSubtitleTimelineItemViewHolder) view.getTag();
                final TitleSubtitleTimelineObject titleSubtitleTimelineObject = (TitleSubtitleTimelineObject) object;
                final CharSequence title = titleSubtitleTimelineObject.getTitle();
                final CharSequence subtitle = titleSubtitleTimelineObject.getSubtitle();
                int titleColor = null != activity && activity.getTitleColor() != 0 ? activity.getTitleColor() : 0xFFFFFFFF;
                itemViewHolder.getTitleTextView().setText(title);
                itemViewHolder.getTitleTextView().setTextColor(titleColor);
                itemViewHolder.getSubtitleTextView().setText(subtitle);
                itemViewHolder.getSubtitleTextView().setTextColor(titleColor);
            }

            // Non-weather items take the activity's icon color as their background. "status" items
            // are the exception and keep the default color.
            if (null != activity) {
                itemBackgroundColor = activity.getIconColor();
                if ("status".equals(object.getType())) {
                    itemBackgroundColor = defaultItemViewBackgroundColor;
                }
            }
        }

        // Every non-weather path ends here, including the null-object case, so each such tag must
        // implement TimelineItemViewHolder.
        Drawable backgroundDrawable = getBackgroundDrawable(itemBackgroundColor);
        ((TimelineItemViewHolder) view.getTag()).getContainer().setBackground(backgroundDrawable);
    }

    /**
     * Returns null for paths without data. Both getItemViewFactoryId and fillView treat null as
     * the dummy case.
     */
    public abstract TimelineObject getTimelineObject(ItemPath itemPath);

    /**
     * fillView reads these holders from each item view's tag and casts to the interface that
     * matches the item's kind.
     */
    public interface TimelineItemViewHolder {
        ViewGroup getContainer();
    }

    public interface TitleSubtitleTimelineItemViewHolder extends TimelineItemViewHolder {
        TextView getTitleTextView();

        TextView getSubtitleTextView();
    }

    public interface ImageTimelineItemViewHolder  extends TimelineItemViewHolder {
        ImageView getImageView();
    }

    public interface MultilineTextTimelineItemViewHolder extends TimelineItemViewHolder {
        TextView getMultilineTextView();
    }

    /**
     * A drink holder also exposes title and subtitle views, so a drink object that is also a
     * TitleSubtitleTimelineObject has both parts filled.
     */
    public interface DrinkTimelineItemViewHolder extends TitleSubtitleTimelineItemViewHolder {
        ImageButton getConsumptionButton();

        ViewGroup getConsumptionButtonContainer();
    }

    /**
     * Combines text and image access so the weather branch can fill the subtitle, title, icon and
     * background image from a single holder.
     */
    public interface WeatherTimelineItemViewHolder extends TitleSubtitleTimelineItemViewHolder, ImageTimelineItemViewHolder {
        TextView getWeatherIconView();
    }

    /**
     * Receives finished map URIs. It holds the collection view weakly, so a pending map task does
     * not keep the view alive; once the view has been collected, results are dropped.
     */
    protected class OnMapUriCreatedListener implements MapUriCreationTask.OnMapUriCreatedListener {
        private WeakReference<CollectionView> mCollectionViewWeakReference;

        public OnMapUriCreatedListener(final CollectionView collectionView) {
            super();
            this.mCollectionViewWeakReference = new WeakReference<CollectionView>(collectionView);
        }

        @Override
        public void onMapUriCreated(final MapTimelineObject mapTimelineObject, final String mapUri, final Object argument) {
            // The argument is the ItemPath that fillView passed to createMapUri.
            final ItemPath itemPath = (ItemPath) argument;
            final CollectionView collectionView = mCollectionViewWeakReference.get();
            if (null != collectionView) {
                final View itemView = collectionView.getItemViewAtPath(itemPath);
                // The path is checked against the current counts because the data may have shrunk
                // while the map was being built.
                if (null != itemView && itemPath.getSection() < getSectionsCount() && itemPath.getItem() < getItemsCount(itemPath.getSection())) {
                    final TimelineObject object = getTimelineObject(itemPath);
                    // Matching ids confirm that the slot still holds the same map object. If the
                    // view has been rebound to another item, the result is ignored.
                    if (null != object && object.getId().equals(mapTimelineObject.getId())) {
                        final ImageTimelineItemViewHolder itemViewHolder = (ImageTimelineItemViewHolder) itemView.getTag();
                        // Unlike in fillView, this load is not center-cropped or resized; it is
                        // only clipped by the hexagon transformation.
                        PicassoImageLoader.loadResized(mapUri).transform(hexagonTransformation).into(itemViewHolder.getImageView());
                    }
                }
            }
        }
    }
}
