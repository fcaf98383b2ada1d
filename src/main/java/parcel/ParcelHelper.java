/*
 * Reads and writes tagged fields on a Parcel. Each write goes through startField, which emits a
 * field header. Each read calls seekToField and returns the caller's default when the field is
 * absent.
 */
package parcel;

import android.os.Parcelable;

public abstract class ParcelHelper
{
	public int readIntField(int value, int field)
	{
		if (seekToField(field))
		{
			value = ((ParcelStreamHelper) this).parcel.readInt();
		}
		return value;
	}

	public void writeIntField(int value, int field)
	{
		startField(field);
		((ParcelStreamHelper) this).parcel.writeInt(value);
	}

	public
	<T extends Parcelable> T readParcelableField(T value, int field)
	{
		if (seekToField(field))
		{
			value = ((ParcelStreamHelper) this).parcel.readParcelable(ParcelStreamHelper.class.getClassLoader());
		}
		return value;
	}

	/**
	 * For a class a.b.Foo, this loads a.b.FooParcelizer through the same class loader without
	 * initializing it.
	 */
	public static Class findParcelizerClass(Class<? extends ParcelableType> klass) throws ClassNotFoundException
	{
		return Class.forName(String.format("%s.%sParcelizer", klass.getPackage().getName(), klass.getSimpleName()), false, klass.getClassLoader());
	}

	public abstract void finishSize();

	public abstract boolean seekToField(int field);

	public abstract void startField(int field);
}
