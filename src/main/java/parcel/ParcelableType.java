package parcel;

/**
 * Marker for classes whose parcel code lives in a companion "<Class>Parcelizer" class.
 */
public interface ParcelableType
{
}
