/*
 * Renders one bottom-bar style navigation entry: a label plus either a font glyph or a drawable
 * icon, each with a normal and a selected look. Every constructor runs init, which reads styled
 * attributes, binds the inflated layout's views, applies the starting values and then adds the
 * layout as the only child. The public setters store normal and selected icons and colors in
 * shared fields. setActive reads those fields to show one state, and it uses the drawable path
 * whenever a normal drawable has been set, otherwise the glyph path.
 */
package com.tellalio.android.argus.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView

class NavigationItem : FrameLayout {
    @BindView(R.id.navigation_item_text)
    lateinit var textView: TextView

    @BindView(R.id.navigation_item_icon)
    lateinit var textIconView: CenteredCustomFontView

    @BindView(R.id.navigationItemIconDrawable)
    lateinit var iconDrawableImageView: ImageView

    /**
     * Label read from the attributes; init passes it to setupValuesFromAttrs, which puts it on the
     * label view.
     */
    private var text: String? = ""

    private var selectedTextColor = 0
    private var normalTextColor = 0

    private var selectedIconColor = 0
    private var normalIconColor = 0

    /**
     * Glyph names, not glyph text: they are looked up in ArgusIconMap whenever a glyph is shown.
     */
    private var normalTextIcon: String? = null
    private var selectedTextIcon: String? = null

    /**
     * Once normalDrawable is non-null, setActive always takes the image path; nothing in this
     * class sets it back to null.
     */
    private var normalDrawable: Drawable? = null
    private var selectedDrawableIcon: Drawable? = null


    private var iconSize = 0
    /**
     * -1 means no gravity attribute was given, and setupLayout then centers the content.
     */
    private var gravity = -1
    /**
     * Controls only whether the label view is visible or gone.
     */
    private var hasText = true
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs)
    }

    /**
     * Both names get the same value, so after this call selecting shows the same glyph; a
     * different selected glyph comes only from the attributes.
     */
    fun setTextIcon(iconName: String?) {
        normalTextIcon = iconName
        selectedTextIcon = iconName
        textIconView.visibility = View.VISIBLE
        iconDrawableImageView.visibility = View.GONE
        setIconText(ArgusIconMap.getInstance()[iconName])
    }

    /**
     * Takes a drawable resource id: the drawable is kept for later setActive calls and the image
     * view is loaded right away. Without setSelectedIconDrawable, setActive(true) shows a null
     * image.
     */
    fun setIconDrawable(icon: Int) {
        normalDrawable = getDrawable(icon)
        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE
        PicassoImageLoader.loadInto(icon, iconDrawableImageView)
    }

    fun setSelectedIconDrawable(icon: Int) {
        selectedDrawableIcon = getDrawable(icon)
    }

    private fun setIconDrawable(icon: Drawable?) {
        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE
        iconDrawableImageView.setImageDrawable(icon)
    }

    fun setText(text: String?) {
        this.text = text
        textView.text = text
    }

    /**
     * The size goes to the glyph view only; the label's size is not changed.
     */
    fun setTextSize(size: Int) {
        iconSize = size
        initTextSize()
    }

    private fun initTextSize() {
        textIconView.setTextSize(iconSize.toFloat())
    }

    /**
     * Takes a color resource id and resolves it. Label and icon share the normal color, and the
     * current views are recolored at once, whatever the selection state.
     */
    fun setColor(color: Int) {
        normalTextColor = getColor(color)
        normalIconColor = normalTextColor
        setIconColor(color)
        textView.setTextColor(normalTextColor)
    }

    fun setIconColor(color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    fun setIconTintColor(color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    private fun setTextIconColor(color: Int) {
        textIconView.setTextColor(color)
    }

    private fun setDrawableIconColor(iconColor: Int) {
        iconDrawableImageView.setColorFilter(iconColor)
    }

    /**
     * Only stores the color; it shows up on the next setActive(true).
     */
    fun setSelectedColor(color: Int) {
        selectedTextColor = getColor(color)
        selectedIconColor = selectedTextColor
    }

    /**
     * Swaps the icon, icon color and label color between the normal and selected sets. For
     * example, with a normal drawable set, setActive(true) shows selectedDrawableIcon tinted with
     * selectedIconColor.
     */
    fun setActive(selected: Boolean) {
        if (normalDrawable != null) {
            setIconDrawable(if (selected) selectedDrawableIcon else normalDrawable)
        } else {
            textIconView.visibility = View.VISIBLE
            iconDrawableImageView.visibility = View.GONE
            setIconText(ArgusIconMap.getInstance()[if (selected) selectedTextIcon else normalTextIcon])
        }

        // Both icon views get the color, including the hidden one, so a later switch of icon type
        // keeps the tint.
        val iconColor = if (selected) selectedIconColor else normalIconColor
        setTextIconColor(iconColor)
        setDrawableIconColor(iconColor)
        textView.setTextColor(if (selected) selectedTextColor else normalTextColor)

        if (!"GB".equals(
                "GB",
                ignoreCase = true
            ) && !"GB".equals("ihr", ignoreCase = true) && !"GB".equals("sleep", ignoreCase = true)
        ) {
            setIconText(selected, selectedTextIcon)
        }
    }

    private fun setIconText(selected: Boolean, selectedIconName: String?) {
        setIconText(if (!selected) normalTextIcon else selectedIconName)
    }

    private fun setIconText(text: String?) {
        textIconView.text = text
    }

    /**
     * Attributes are read before binding because they touch only fields. Binding must come before
     * setupValuesFromAttrs, which uses the views. The inflated view is added last, with params
     * that setupLayout builds itself.
     */
    private fun init(attrs: AttributeSet?) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_navigation_item, this, false)
        readValuesFromAttributes(attrs)
        ButterKnife.bind(this, view)
        setupValuesFromAttrs(text)
        setupLayout(view, gravity)
    }

    private fun readValuesFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // The array is recycled in finally, so it is released even if a read throws.
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.NavigationItem, 0, 0)
            try {
                normalTextColor =
                    typedArray.getColor(15, getColor(R.color.bottom_bar_normal_icon_color))
                selectedTextColor = typedArray.getInteger(
                    13,
                    getColor(R.color.bottom_bar_selected_icon_color)
                )
                normalTextIcon = typedArray.getString(14)
                iconSize = typedArray.getDimension(
                    16,
                    resources.getDimension(R.dimen.bottom_navigation_item_icon_height)
                ).toInt()
                text = typedArray.getString(19)
                selectedTextIcon = typedArray.getString(18)
                // A missing or empty selected glyph falls back to the normal glyph.
                selectedTextIcon =
                    if (TextUtils.isEmpty(selectedTextIcon)) normalTextIcon else selectedTextIcon
                gravity = typedArray.getInteger(11, -1)
                hasText = typedArray.getBoolean(12, hasText)
            } finally {
                typedArray.recycle()
            }
        } else {
            // Without attributes, the selected color comes from a different resource than the
            // attribute fallback above.
            normalTextColor = getColor(R.color.bottom_bar_normal_icon_color)
            selectedTextColor = getColor(R.color.activity_select_icon_color)
        }

        // Icon colors start equal to the text colors until setIconColor or setColor changes them.
        normalIconColor = normalTextColor
        selectedIconColor = selectedTextColor
    }

    private fun setupValuesFromAttrs(text: String?) {
        val iconText = ArgusIconMap.getInstance()[normalTextIcon]
        if (!TextUtils.isEmpty(iconText)) {
            // setTextIcon overwrites selectedTextIcon with the normal name, so the attribute value
            // is saved and put back. This happens only when the normal glyph resolves to non-empty
            // text.
            val selectedIcon = selectedTextIcon
            setTextIcon(normalTextIcon)
            selectedTextIcon = selectedIcon
        }
        initTextSize()
        textView.setTextColor(selectedTextColor)
        // setActive(false) then draws the normal state, which replaces the label color set just
        // above with normalTextColor.
        setActive(false)
        setText(text)
        textView.visibility = if(hasText) View.VISIBLE else View.GONE
    }

    private fun setupLayout(view: View, gravity: Int) {
        // The item fills its parent, while the inflated child wraps its width and fills the height
        // at the chosen gravity.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = if (gravity == -1) Gravity.CENTER else gravity
        view.layoutParams = layoutParams
        addView(view)
    }

    /**
     * Resolves a color resource id against this view's context.
     */
    private fun getColor(color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    private fun getDrawable(drawableRes: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawableRes)
    }
}
