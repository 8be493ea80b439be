/*
 * Models a selectable warning condition whose text and icon come from WarningResources and are
 * keyed by the condition type. Equality and hashing use only the condition type and the two
 * selection flags, so the cached description and icon never affect comparison.
 */
package app.quote.view

import android.graphics.drawable.Drawable

class WarningType(var mConditionType : Int? = 0
   , override var selected : Boolean? = false,
                  override var multiSelect:Boolean? = true
) : BaseItem() {

    // Text and icon are resolved lazily from the condition type and cached.
    override var description : String? =  null
        get() {
            // A null lookup result is not stored, so the lookup repeats on each read until it
            // returns a value; once cached, later changes to mConditionType do not refresh it.
            if (field==null) {
                field = WarningResources.WarningText.getText(mConditionType)
            }
            return field
        }
        private set

    var icon : Drawable? = null
        get() {
            // The icon follows the same caching rule as the description.
            if (field == null) {
                field = WarningResources.WarningText.getIcon(mConditionType)
            }
            return field
        }
        private set


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WarningType) return false

        if (mConditionType != other.mConditionType) return false
        if (selected != other.selected) return false
        if (multiSelect != other.multiSelect) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, matching equals, which treats two nulls as equal.
        var result = mConditionType?.hashCode() ?: 0
        result = 31 * result + (selected?.hashCode() ?: 0)
        result = 31 * result + (multiSelect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WaringType(mConditionType=$mConditionType, mIsSelected=$selected, mMultiSelect=$multiSelect)"
    }
}
