/*
 * Holds one food entry as exchanged with the API and passed between Android components. Jackson
 * fills it through the annotated creator or setters and writes it back through the annotated
 * getters, while writeToParcel and the Parcel constructor copy the same fields in one fixed order.
 * An entry may hold child entries in its foods list, each itself a FoodSearchData handled by the
 * same rules. Both the JSON creator and the Parcel constructor end with init, which picks a
 * default serving size from the list of sizes. Calories for a serving are derived on demand from
 * the nutrition map and the chosen serving size rather than stored.
 */
package com.tellalio.android.argus.api.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FoodSearchData extends AbstractAPIObject{

    /**
     * Multiplier used when no serving weight is known, so the calorie value in nutrition is
     * returned unscaled.
     */
    public static final double DEFAULT_SERVING_WEIGHT = 1.0D;
    @JsonProperty( "id" )
    private String							mId;
    @JsonProperty( "category" )
    private String							mCategory;
    @JsonProperty( "important" )
    private Boolean							mImportant;
    @JsonProperty( "name" )
    private String							mName;
    @JsonProperty( "userId" )
    private String							mUserId;
    @JsonProperty( "calories" )
    private String							mCalories;
    @JsonProperty( "validated" )
    private String							mValidated;
    @JsonProperty( "brand" )
    private String							mBrand;
    @JsonProperty( "source" )
    private String							mSource;
    @JsonProperty( "numberOfServings" )
    private Double							mNumberOfServings;
    /**
     * Chosen serving; when JSON or a parcel leaves it null, init falls back to the first entry of
     * mServingSizes.
     */
    @JsonProperty( "servingSize" )
    @JsonDeserialize( as = ServingSizeData.class, contentAs = ServingSizeData.class )
    private ServingSizeData					mServingSize;
    @JsonProperty( "servingSizes" )
    @JsonDeserialize( as = ArrayList.class, contentAs = ServingSizeData.class )
    private List< ServingSizeData >			mServingSizes;
    /**
     * Nutrient values keyed by name; getCalculatedCalories reads the CALORIES_KEY entry and scales
     * it by the serving weight.
     */
    @JsonProperty( "nutrition" )
    @JsonDeserialize( as = HashMap.class, contentAs = Double.class, keyAs = String.class )
    private Map< String, Double >			mNutrition;

    private static final String				CALORIES_KEY	= "calories";
    @JsonProperty( "remoteid" )
    private String							mRemoteId;
    @JsonProperty( "type" )
    private String							mType;
    @JsonProperty( "parent_id" )
    private String							mParentId;
    @JsonProperty( "meal" )
    private String							mMeal;
    @JsonProperty( "deleted" )
    private Boolean							mDeleted;
    @JsonProperty( "totalServings" )
    private Double							mTotalServings;
    /**
     * Child entries, serialized recursively; the parcel carries them as a nested parcelable list
     * rebuilt through CREATOR.
     */
    @JsonProperty( "foods" )
    @JsonDeserialize( as = ArrayList.class, contentAs = FoodSearchData.class )
    private List< FoodSearchData >			mFoods;

    @JsonProperty( "barcode" )
    private String mBarCode;
	/**
	 * Not written by writeToParcel, so a copy rebuilt from a parcel has it null.
	 */
	private Boolean mNutritionParsed;
	@JsonProperty( "plan_id" )
	private String mPlanId;

    /**
     * The creator takes this from the JSON key "status", while Jackson writes the field under
     * "statusId".
     */
    @JsonProperty( "statusId" )
    public String statusId;
    @JsonProperty( "groupRemoteId" )
    private String groupId;
    /**
     * Kept only in memory: excluded from JSON and not written to the parcel.
     */
    @JsonIgnore
    private Long timestamp;
    @JsonProperty("tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List< String > mTags;

    @JsonProperty("note")
    private String mNote;

    /**
     * Replaces the item's serving size with one built from the Intent's string extras "unit" and
     * "servingWeight", then sets the serving count from "numberOfServings". Double.parseDouble
     * throws if that extra is absent or not numeric, and by then the serving size has already been
     * replaced; the Intent must carry extras, since getExtras returns null otherwise.
     */
    public static void updateFoodItemFromIntent(FoodSearchData foodItem,
                                                Intent data) {
        String unit = data.getExtras().getString(
                "unit");
        String servingWeight = data.getExtras().getString(
                "servingWeight");
        String numberOfServings = data.getExtras().getString(
                "numberOfServings");

        // A fresh ServingSizeData is built, so nothing else from the previous serving size is
        // carried over.
        ServingSizeData servingSize = new ServingSizeData();
        servingSize.setUnit(unit);
        servingSize.setServingWeight(servingWeight);
        foodItem.setServingSize(servingSize);
        foodItem.setNumberOfServings(Double.parseDouble(numberOfServings));
    }

    /**
     * Jackson builds instances through this constructor, so every key named here arrives as an
     * argument; other annotated keys such as userId and barcode are bound afterwards through their
     * fields or setters.
     */
    @JsonCreator
    public FoodSearchData(@JsonProperty( "id" ) String id
            , @JsonProperty( "category" ) String category,
                          @JsonProperty( "important" ) Boolean important
            , @JsonProperty( "name" ) String name,
                          @JsonProperty( "calories" ) String calories
            , @JsonProperty( "validated" ) String validated,
                          @JsonProperty( "brand" ) String brand
            , @JsonProperty( "source" ) String source,
                          @JsonProperty( "numberOfServings" ) Double numberOfServings
            , @JsonProperty( "servingSize" ) @JsonDeserialize( as = ServingSizeData.class
            , contentAs = ServingSizeData.class )
                    ServingSizeData servingSize
            , @JsonProperty( "servingSizes" ) List< ServingSizeData > servingSizes,
                          @JsonProperty( "nutrition" ) @JsonDeserialize( as = HashMap.class, contentAs = Double.class, keyAs = String.class )
                    HashMap< String, Double > nutrition
            , @JsonProperty( "remoteid" ) String remoteId
            , @JsonProperty( "type" ) String type,
                          @JsonProperty( "parent_id" ) String parentId, @JsonProperty( "meal" ) String meal
            , @JsonProperty( "deleted" ) Boolean deleted,
                          @JsonProperty( "totalServings" ) Double totalServings
            , @JsonProperty( "foods" ) @JsonDeserialize( as = ArrayList.class, contentAs = FoodSearchData.class )
                    List< FoodSearchData > foods
            , @JsonProperty( "status" ) String statusId,
                          @JsonProperty( "plan_id" ) String planId, @JsonProperty( "groupRemoteId" ) String groupId, @JsonProperty( "tags" ) List<String> tags, @JsonProperty( "note" ) String note ) {
        mId = id;
        mCategory = category;
        mImportant = important;
        mName = name;
        mCalories = calories;
        mValidated = validated;
        mBrand = brand;
        mSource = source;
        mNumberOfServings = numberOfServings;
        mServingSize = servingSize;
        mServingSizes = servingSizes;
        mNutrition = nutrition;
        mRemoteId = remoteId;
        mType = type;
        mParentId = parentId;
        mMeal = meal;
        mDeleted = deleted;
        mTotalServings = totalServings;
        mFoods = foods;
        this.statusId = statusId;
        mPlanId = planId;
        this.groupId = groupId;
        // Tags are wrapped read-only here, so callers cannot change them through getTags; setTags
        // stores a list as given.
        mTags = tags != null ? Collections.unmodifiableList( tags ) : null;
        mNote = note;

        // Runs last so that both mServingSize and mServingSizes are assigned before the fallback
        // is chosen.
        init();
    }

    /**
     * No-argument form for code that fills fields through setters; it does not call init, so no
     * serving size is defaulted.
     */
    public FoodSearchData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field must change both methods together, or every later value is read from the wrong
     * position.
     */
    protected FoodSearchData( Parcel in ) {
        mId = ParcelHelper.readNullableString( in );
        mCategory = ParcelHelper.readNullableString( in );
        mImportant = ParcelHelper.readNullableBoolean( in );
        mName = ParcelHelper.readNullableString( in );
        mCalories = ParcelHelper.readNullableString( in );
        mValidated = ParcelHelper.readNullableString( in );
        mBrand = ParcelHelper.readNullableString( in );
        mSource = ParcelHelper.readNullableString( in );
        mNumberOfServings = ParcelHelper.readNullableDouble( in );
        mServingSize = ( ServingSizeData )ParcelHelper.readNullableParcelable( in, ServingSizeData.class.getClassLoader() );
        List< ServingSizeData > servingSizes = ParcelHelper.readParcelableList( in, ServingSizeData.class.getClassLoader() );
        // Lists read from the parcel are wrapped read-only, unlike lists passed to the setters.
        mServingSizes = servingSizes != null ? Collections.unmodifiableList( servingSizes ) : null;
        mNutrition = ParcelHelper.readDoubleMap( in );
        mRemoteId = ParcelHelper.readNullableString( in );
        mType = ParcelHelper.readNullableString( in );
        mParentId = ParcelHelper.readNullableString( in );
        mMeal = ParcelHelper.readNullableString( in );
        mDeleted = ParcelHelper.readNullableBoolean( in );
        mTotalServings = ParcelHelper.readNullableDouble( in );
        List< FoodSearchData > foods = ParcelHelper.readParcelableList( in, FoodSearchData.class.getClassLoader() );
        mFoods = foods != null ? Collections.unmodifiableList( foods ) : null;
        statusId = ParcelHelper.readNullableString( in );
        mPlanId = ParcelHelper.readNullableString( in );
        groupId = ParcelHelper.readNullableString( in );
        List< String > stringList = ParcelHelper.readStringList( in );
        mTags = stringList != null ? Collections.unmodifiableList( stringList ) : null;
        mNote = ParcelHelper.readNullableString( in );
        init();
    }

    @JsonProperty( "id" )
    public String getId() {
        return mId;
    }

    @JsonProperty( "category" )
    public String getCategory() {
        return mCategory;
    }

    @JsonProperty( "important" )
    public Boolean getImportant() {
        return mImportant;
    }

    @JsonProperty( "name" )
    public String getName() {
        return mName;
    }

    @JsonProperty( "userId" )
    public String
    getUserId() {
        return mUserId;
    }

    @JsonProperty( "calories" )
    public String getCalories() {
        return mCalories;
    }

    /**
     * Returns the calorie value from nutrition multiplied by the serving weight and truncated
     * toward zero, as a string. For example calories 52.0 with serving weight "1.3" gives 67.6 and
     * returns "67"; with no weight on the serving size the factor is 1.0 and "52" comes back. Null
     * is returned when nutrition, the serving size or the calories entry is missing.
     */
    public String getCalculatedCalories() {
        if ( mNutrition == null || mServingSize == null ) {
            return null;
        }
        Object caloriesObject = mNutrition.get( CALORIES_KEY );
        if ( caloriesObject == null ) {
            return null;
        }
        // getServingWeight runs inside the try, so an unparsable serving weight lands in the same
        // catch as an unparsable calorie value, and the unscaled calorie text is returned.
        try {
            int calories = ( int )( Double.parseDouble( caloriesObject.toString() ) * getServingWeight() );
            return String.valueOf( calories );
        }
        catch ( NumberFormatException e ) {
            e.printStackTrace();
            return caloriesObject.toString();
        }
    }

    /**
     * Parses the serving size's weight string; a missing size or weight gives
     * DEFAULT_SERVING_WEIGHT, while a non-numeric string throws NumberFormatException to the
     * caller.
     */
    private double getServingWeight() {
        if ( mServingSize == null || mServingSize.getServingWeight() == null ) {
            return DEFAULT_SERVING_WEIGHT;
        }
        return Double.parseDouble( mServingSize.getServingWeight() );
    }

    @JsonProperty( "validated" )
    public String getValidated() {
        return mValidated;
    }

    @JsonProperty( "brand" )
    public String getBrand() {
        return mBrand;
    }

    @JsonProperty( "source" )
    public String getSource() {
        return mSource;
    }

    @JsonProperty( "numberOfServings" )
    public Double getNumberOfServings() {
        return mNumberOfServings;
    }

    @JsonProperty( "servingSizes" )
    public List< ServingSizeData > getServingSizes() {
        return mServingSizes;
    }

    @JsonProperty( "servingSize" )
    public ServingSizeData getServingSize() {
        return mServingSize;
    }

    @JsonProperty( "nutrition" )
    public Map< String, Double > getNutrition() {
        return mNutrition;
    }

    @JsonProperty( "nutrition" )
	public void setNutrition( Map< String, Double > nutrition ) {
		mNutrition = nutrition;
	}

    @JsonProperty( "servingSize" )
	public void setServingSize( ServingSizeData servingSize ) {
		mServingSize = servingSize;
	}

	@JsonProperty( "numberOfServings" )
	public void setNumberOfServings( Double numberOfServings ) {
		mNumberOfServings = numberOfServings;
	}

    public void setType(String type) {
        mType = type;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    @JsonProperty("deleted")
    public Boolean getDeleted() {
        return mDeleted;
    }

    @JsonProperty("deleted")
    public void setDeleted(Boolean deleted) {
        mDeleted = deleted;
    }

    @JsonProperty("totalServings")
    public Double getTotalServings() {
        return mTotalServings;
    }

    @JsonProperty("foods")
    public List<FoodSearchData> getFoods() {
        return mFoods;
    }

    @JsonProperty("remoteid")
    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("parent_id")
    public String getParentId() {
        return mParentId;
    }

    @JsonProperty("meal")
    public String getMeal() {
        return mMeal;
    }

    public void setMeal( String meal ) {
		mMeal = meal;
	}

	public void setServingSizes( List< ServingSizeData > servingSizes ) {
		mServingSizes = servingSizes;
	}

	public void setTotalServings( Double quantity ) {
		mTotalServings = quantity;
	}

	@JsonProperty( "foods" )
	public void setFoods( List< FoodSearchData > foods ) {
		mFoods = foods;
	}

    public void setBrand(String brand) {mBrand = brand;}

    public void setValidated(String validated) {
        mValidated = validated;
    }

    @JsonProperty( "barcode" )
    public String getBarCode() {
        return mBarCode;
    }

    @JsonProperty( "barcode" )
    public void setBarCode( String barCode ) {
        mBarCode = barCode;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public Boolean getNutritionParsed() {
		return mNutritionParsed;
	}

	public void setNutritionParsed( Boolean mNutritionParsed ) {
		this.mNutritionParsed = mNutritionParsed;
	}

	@JsonProperty( "plan_id" )
	public String getPlanId() {
		return mPlanId;
	}

	@JsonProperty( "plan_id" )
	public void setPlanId( String planId ) {
		mPlanId = planId;
	}

	@JsonProperty( "tags" )
	public List< String > getTags() {
		return mTags;
	}

	@JsonProperty( "tags" )
	public void setTags( List< String > tags ) {
		mTags = tags;
	}

	@JsonProperty("note")
	public String getNote() {
        return mNote;
    }

    @JsonProperty("note")
    public void setNote(String note) {
        mNote = note;
    }

    /**
     * Uses the first listed size as the current serving only when none was given; an explicit
     * serving size is never overwritten, and a null or empty list leaves it null.
     */
    private void init() {
        if ( mServingSize == null && mServingSizes != null && !mServingSizes.isEmpty() ) {
            mServingSize = mServingSizes.get( 0 );
        }
    }

    /**
     * Field order here is the wire format the Parcel constructor reads back; mNutritionParsed and
     * timestamp are not written.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        ParcelHelper.writeNullable( dest, mId );
        ParcelHelper.writeNullable( dest, mCategory );
        ParcelHelper.writeNullable( dest, mImportant );
        ParcelHelper.writeNullable( dest, mName );
        ParcelHelper.writeNullable( dest, mCalories );
        ParcelHelper.writeNullable( dest, mValidated );
        ParcelHelper.writeNullable( dest, mBrand );
        ParcelHelper.writeNullable( dest, mSource );
        ParcelHelper.writeNullable( dest, mNumberOfServings );
        ParcelHelper.writeNullable( dest, mServingSize );
        ParcelHelper.writeParcelableList( dest, mServingSizes, flags );
        ParcelHelper.writeDoubleMap( dest, mNutrition );
        ParcelHelper.writeNullable( dest, mRemoteId );
        ParcelHelper.writeNullable( dest, mType );
        ParcelHelper.writeNullable( dest, mParentId );
        ParcelHelper.writeNullable( dest, mMeal );
        ParcelHelper.writeNullable( dest, mDeleted );
        ParcelHelper.writeNullable( dest, mTotalServings );
        ParcelHelper.writeParcelableList( dest, mFoods, flags );
        ParcelHelper.writeNullable( dest, statusId );
        ParcelHelper.writeNullable( dest, mPlanId );
        ParcelHelper.writeNullable( dest, groupId );
        ParcelHelper.writeStringList( dest, mTags );
        ParcelHelper.writeNullable( dest, mNote );
    }

    /**
     * Identity is the id alone: two entries with the same id are equal whatever their names or
     * nutrition, and two entries whose ids are both null are equal too.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( !( o instanceof FoodSearchData ) ) {
            return false;
        }

        FoodSearchData that = ( FoodSearchData )o;

        return mId != null ? mId.equals( that.mId ) : that.mId == null;
    }

    /**
     * Hashes the id only, matching equals, with 0 for a null id; the id must not change while the
     * object is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FoodSearchData setGroupId( String groupId ) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Android uses this to rebuild entries from a parcel, including each entry in the nested foods
     * list.
     */
    public static final Parcelable.Creator< FoodSearchData > CREATOR = new Parcelable.Creator< FoodSearchData >() {
        @Override
        public FoodSearchData createFromParcel( Parcel in ) {
            return new FoodSearchData( in );
        }

        @Override
        public FoodSearchData[] newArray( int size ) {
            return new FoodSearchData[size];
        }
    };

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
